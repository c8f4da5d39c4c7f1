/*
 * Lists the active-layer events that RadarDelegate passes on. Each method has an empty default
 * body, so an implementer overrides only the events it needs. Every object parameter is nullable,
 * so implementations must handle a missing layer, mode or set of loop times.
 */
package com.cylara.news.weather.interactiveradar

import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes

/** What the radar map reports about its active layer; every callback does nothing unless overridden. */
interface RadarEventListener {
    fun onActiveRasterLayerChanged(activeRasterLayer: WSIMapRasterLayer?) {}

    fun onActiveRasterLayerTilesFrameChanged(
        frameIndex: Int,
        frameCount: Int,
        frameStartMilli: Long,
        frameEndMilli: Long,
        loopTime: WSIRasterLayerLoopTimes?
    ) {}

    fun onActiveRasterLayerDataDisplayModeChanged(displayMode: WSIMapRasterLayerDataDisplayMode?) {}

    fun onActveRasterLayerLoopTimesChanged(loopTimes: WSIRasterLayerLoopTimes?) {}

    fun onActiveRasterLayerTimeDisplayModeChanged(timeDisplayMode: WSIMapRasterLayerTimeDisplayMode?) {}
}
