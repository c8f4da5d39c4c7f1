/*
 * Stand-in for the WSI map SDK's map types, raster layers, overlays and settings (the SDK is a
 * proprietary map renderer and radar data service that can't be had here).
 */
package com.wsi.mapsdk.map

/** A raster layer: frames every [stepMilli], reaching [pastMilli] before now and [futureMilli] after. */
class WSIMapRasterLayer(val name: String, val stepMilli: Long, val pastMilli: Long, val futureMilli: Long) {
    /** The legend image's name for the mode; the SDK has one legend per layer. */
    @Suppress("UNUSED_PARAMETER")
    fun getLegendName(timeDisplayMode: WSIMapRasterLayerTimeDisplayMode, shortVersion: Boolean) =
        "legends" + name.lowercase()

    override fun toString() = name
}

enum class WSIMapRasterLayerDataDisplayMode { LOOPING, STATIC }

enum class WSIMapRasterLayerTimeDisplayMode { PAST, FUTURE, PAST_FUTURE }

enum class WSIMapSelectMode { FLOOR }

enum class WSIMapType(val title: String) { LIGHT("Light"), DARK("Dark"), SATELLITE_DARK("Satellite") }

/** The active layer's frames: from [startMilli] to [endMilli] every [stepMilli]; now falls in the frame at [nowStartMilli]. */
class WSIRasterLayerLoopTimes(
    val startMilli: Long,
    val endMilli: Long,
    val nowStartMilli: Long,
    val stepMilli: Long,
    val pastFutureMode: String,
)

/** A geographic overlay (roads, counties, ...) drawn over the map, on or off per map view. */
class WSIMapGeoOverlay(val name: String) {
    private val onIn = HashSet<WSIMapView>()

    fun isTurnedOn(view: WSIMapView) = view in onIn
    fun turnOnOverlay(view: WSIMapView) { onIn.add(view) }
    fun turnOffOverlay(view: WSIMapView) { onIn.remove(view) }
}

/** The map's own settings: the margins of the map logo. */
class WSIMapSettings {
    var logoMargins = IntArray(4)
        private set

    fun setLogoMargins(left: Int, top: Int, right: Int, bottom: Int) {
        logoMargins = intArrayOf(left, top, right, bottom)
    }
}

class WSIMapDataManager {
    /** On a fast connection the loop runs at the controller's fast frame rate. */
    var isFastConnection = true
}

class WSIMapViewController {
    var fastFramesPerSecond = 2
        private set
    var slowFramesPerSecond = 2
        private set

    /** Frames per second while looping, on a fast and on a slow connection. */
    fun setRasterLayerFrameLoopingLimit(fast: Int, slow: Int) {
        fastFramesPerSecond = fast
        slowFramesPerSecond = slow
    }
}

/** What the map reports about its active raster layer. */
interface WSIMapDelegate {
    fun onActiveRasterLayerChanged(layer: WSIMapRasterLayer?)
    fun onActiveRasterLayerTilesFrameChanged(
        frameIndex: Int, frameCount: Int, frameStartMilli: Long, frameEndMilli: Long, loopTime: WSIRasterLayerLoopTimes?
    )
    fun onActiveRasterLayerDataDisplayModeChanged(displayMode: WSIMapRasterLayerDataDisplayMode?)
    fun onActveRasterLayerLoopTimesChanged(loopTimes: WSIRasterLayerLoopTimes?)
    fun onActiveRasterLayerTimeDisplayModeChanged(timeDisplayMode: WSIMapRasterLayerTimeDisplayMode?)
}

/** Shows a callout for a marker the user tapped on the map view. */
interface WSIMapViewDelegate {
    fun onShowCallOut(mapView: WSIMapView, marker: com.wsi.mapsdk.markers.WSIMarkerView)
}

fun interface OnWSIMapViewReadyCallback {
    fun onMapViewReady(view: WSIMapView)
}
