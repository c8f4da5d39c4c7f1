/*
 * Passes the map's active-layer callbacks on to any number of RadarEventListener instances, in the
 * order they were registered. Each listener is stored at most once. Every callback runs over a
 * copy of the set, so a listener can add or remove listeners, itself included, while it is being
 * notified without disturbing the current dispatch.
 */
package com.cylara.news.weather.interactiveradar

import com.wsi.mapsdk.map.WSIMapDelegate
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes

/** The map's delegate: hands each of the map's callbacks to every listener, each listener once. */
class RadarDelegate : WSIMapDelegate {
    /**
     * LinkedHashSet keeps notification order equal to registration order and makes a repeated
     * addListener do nothing.
     */
    private val listeners = LinkedHashSet<RadarEventListener>()

    fun addListener(listener: RadarEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: RadarEventListener) {
        listeners.remove(listener)
    }

    /**
     * After this, callbacks reach no one until listeners are added again.
     */
    fun clear() = listeners.clear()

    /**
     * Iterates over a copy of the set. A listener removed during dispatch still gets the current
     * callback, and one added during dispatch first hears the next callback.
     */
    private fun each(call: (RadarEventListener) -> Unit) = listeners.toList().forEach(call)

    override fun onActiveRasterLayerChanged(layer: WSIMapRasterLayer?) = each { it.onActiveRasterLayerChanged(layer) }

    override fun onActiveRasterLayerTilesFrameChanged(
        frameIndex: Int, frameCount: Int, frameStartMilli: Long, frameEndMilli: Long, loopTime: WSIRasterLayerLoopTimes?
    ) = each { it.onActiveRasterLayerTilesFrameChanged(frameIndex, frameCount, frameStartMilli, frameEndMilli, loopTime) }

    override fun onActiveRasterLayerDataDisplayModeChanged(displayMode: WSIMapRasterLayerDataDisplayMode?) =
        each { it.onActiveRasterLayerDataDisplayModeChanged(displayMode) }

    override fun onActveRasterLayerLoopTimesChanged(loopTimes: WSIRasterLayerLoopTimes?) =
        each { it.onActveRasterLayerLoopTimesChanged(loopTimes) }

    override fun onActiveRasterLayerTimeDisplayModeChanged(timeDisplayMode: WSIMapRasterLayerTimeDisplayMode?) =
        each { it.onActiveRasterLayerTimeDisplayModeChanged(timeDisplayMode) }
}
