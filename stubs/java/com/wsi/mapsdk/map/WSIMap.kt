/*
 * Stand-in for the WSI map SDK's WSIMap (the SDK is a proprietary map renderer and radar data
 * service that can't be had here). It keeps the raster layers it was configured with, the active
 * layer and its time and data display modes, map type, overlays, markers and camera. Frames come
 * from loop times computed around the current time with the layer's step; every change is reported
 * to the delegate (a new layer and new loop times once loaded: posted on the main looper), and
 * LOOPING advances the frames on the main looper.
 */
package com.wsi.mapsdk.map

import android.os.Handler
import android.os.Looper
import com.weather.pangea.event.CameraChangedEvent
import com.weather.pangea.geom.LatLng
import com.weather.pangea.map.camera.CancelableCallback
import com.weather.pangea.model.overlay.Icon
import com.wsi.mapsdk.markers.WSIMarkerView
import org.greenrobot.eventbus.EventBus

class WSIMap internal constructor(private val controller: WSIMapViewController) {
    val eventBus = EventBus()
    val mapSettings: WSIMapSettings? = WSIMapSettings()
    val dataManager = WSIMapDataManager()
    val allGeoOverlays = OVERLAYS.map { WSIMapGeoOverlay(it) }

    var availableRasterLayers: List<WSIMapRasterLayer> = emptyList()
        private set
    var activeRasterLayer: WSIMapRasterLayer? = null
        private set
    var activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST
        private set
    var mapType = WSIMapType.LIGHT
        private set
    val markers = ArrayList<WSIMarkerView>()
    var cameraTarget: LatLng? = null
        private set
    var zoom = 0.0
        private set

    private var delegate: WSIMapDelegate? = null
    private var loopTimes: WSIRasterLayerLoopTimes? = null
    private var frameIndex = 0
    private val handler = Handler(Looper.getMainLooper())
    private val loopTick = object : Runnable {
        override fun run() {
            // Posted first, so a pause reported while the frame changes removes it.
            handler.postDelayed(this, loopDelayMilli())
            if (frameCount > 0) selectFrame((frameIndex + 1) % frameCount)
        }
    }

    var activeRasterLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC
        set(value) {
            if (field == value) return
            field = value
            handler.removeCallbacks(loopTick)
            if (value == WSIMapRasterLayerDataDisplayMode.LOOPING) handler.postDelayed(loopTick, loopDelayMilli())
            delegate?.onActiveRasterLayerDataDisplayModeChanged(value)
        }

    /** Frames of the active layer's loop: one per step from its start up to its end, each [stepMilli] long. */
    val frameCount: Int
        get() {
            val times = loopTimes ?: return 0
            return if (times.stepMilli == 0L) 1 else ((times.endMilli - times.startMilli) / times.stepMilli).toInt()
        }

    fun setDelegate(delegate: WSIMapDelegate?) {
        this.delegate = delegate
    }

    /** The layers the map offers, by name, each with the SDK's frame step and reach (a radar's for unknown names). */
    fun setRasterLayers(names: List<String>) {
        availableRasterLayers = names.distinct().map { name ->
            val (step, past, future) = LAYER_TIMES[name] ?: LAYER_TIMES.getValue("Radar")
            WSIMapRasterLayer(name, step, past, future)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun setActiveRasterLayer(layer: WSIMapRasterLayer, view: WSIMapView) {
        if (layer == activeRasterLayer) return
        activeRasterLayer = layer
        updateLoopTimes()
        val times = loopTimes
        handler.post {
            delegate?.onActiveRasterLayerChanged(layer)
            delegate?.onActveRasterLayerLoopTimesChanged(times)
        }
    }

    fun setActiveRasterLayerTimeDisplayMode(mode: WSIMapRasterLayerTimeDisplayMode) {
        if (mode == activeRasterLayerTimeDisplayMode) return
        activeRasterLayerTimeDisplayMode = mode
        updateLoopTimes()
        delegate?.onActiveRasterLayerTimeDisplayModeChanged(mode)
        val times = loopTimes ?: return
        handler.post { delegate?.onActveRasterLayerLoopTimesChanged(times) }
    }

    /** Selects the frame holding [timeMilli] (the frame that starts at or before it). */
    @Suppress("UNUSED_PARAMETER")
    fun setActiveRasterLayerTilesTime(timeMilli: Long, selectMode: WSIMapSelectMode) {
        val times = loopTimes ?: return
        val index = if (times.stepMilli == 0L) 0 else ((timeMilli - times.startMilli) / times.stepMilli).toInt()
        selectFrame(index.coerceIn(0, frameCount - 1))
    }

    /** Selects frame [index]; -1 selects the frame holding now. */
    fun setActiveRasterLayerTilesFrame(index: Int) {
        val times = loopTimes ?: return
        if (index == -1) setActiveRasterLayerTilesTime(times.nowStartMilli, WSIMapSelectMode.FLOOR)
        else selectFrame(index.coerceIn(0, frameCount - 1))
    }

    fun setMapType(type: WSIMapType) {
        mapType = type
    }

    fun addMarker(position: LatLng?, icon: Icon?): WSIMarkerView =
        WSIMarkerView(position).also { it.setIcon(icon); markers.add(it) }

    fun removeMarker(marker: WSIMarkerView) {
        markers.remove(marker)
    }

    /** Moves the camera at once, posts a [CameraChangedEvent] and then finishes [callback], on the main looper. */
    fun moveCamera(target: LatLng, zoom: Double, callback: CancelableCallback?) {
        cameraTarget = target
        this.zoom = zoom
        handler.post {
            eventBus.post(CameraChangedEvent(target, zoom))
            callback?.onFinish()
        }
    }

    internal fun stop() {
        handler.removeCallbacks(loopTick)
    }

    private fun updateLoopTimes() {
        val layer = activeRasterLayer ?: return
        val step = layer.stepMilli
        val now = System.currentTimeMillis()
        val nowStart = if (step == 0L) now else now / step * step
        val mode = activeRasterLayerTimeDisplayMode
        val times = WSIRasterLayerLoopTimes(
            startMilli = if (mode == WSIMapRasterLayerTimeDisplayMode.FUTURE) nowStart else nowStart - layer.pastMilli,
            // The last frame holds now (PAST) or the moment the layer's future reach ends.
            endMilli = when {
                mode == WSIMapRasterLayerTimeDisplayMode.PAST -> nowStart + step
                step == 0L -> now + layer.futureMilli
                else -> (now + layer.futureMilli) / step * step + step
            },
            nowStartMilli = nowStart,
            stepMilli = step,
            pastFutureMode = mode.name,
        )
        loopTimes = times
    }

    private fun selectFrame(index: Int) {
        val times = loopTimes ?: return
        frameIndex = index
        val start = times.startMilli + index * times.stepMilli
        delegate?.onActiveRasterLayerTilesFrameChanged(index, frameCount, start, start + times.stepMilli, times)
    }

    private fun loopDelayMilli(): Long = 1000L / (
        if (dataManager.isFastConnection) controller.fastFramesPerSecond else controller.slowFramesPerSecond
        ).coerceAtLeast(1)

    companion object {
        val OVERLAYS = listOf("Roads", "Counties", "Lightning")
        private const val MINUTE = 60_000L
        private const val HOUR = 60 * MINUTE
        private val LAYER_TIMES = mapOf(
            "Radar" to Triple(5 * MINUTE, 2 * HOUR, HOUR),
            "RadarOverSatellite" to Triple(15 * MINUTE, 3 * HOUR, 0L),
            "Temperature" to Triple(HOUR, 12 * HOUR, 12 * HOUR),
            "FutureRadar" to Triple(15 * MINUTE, 0L, 6 * HOUR),
        )
    }
}
