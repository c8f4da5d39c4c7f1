/*
 * Stand-in for the WSI map SDK's map view (the SDK is a proprietary map renderer that can't be had
 * here): a plain view holding a [WSIMap]. It is always authorized, becomes ready in [onCreate] and
 * then calls its ready callback on the main looper; its state bundle keeps the camera.
 */
package com.wsi.mapsdk.map

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.weather.pangea.geom.LatLng
import com.wsi.mapsdk.markers.WSIMarkerView
import com.wsi.mapsdk.radar.SmartRadarManager

class WSIMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val wsiMapViewController = WSIMapViewController()
    val wsiMap = WSIMap(wsiMapViewController)
    val smartRadarManager: SmartRadarManager? = SmartRadarManager(this)
    /** The SDK's radar status service; here the smart radar manager reports the statuses. */
    val radarStatusManager: SmartRadarManager? get() = smartRadarManager

    var isReady = false
        private set
    private var readyCallback: OnWSIMapViewReadyCallback? = null
    private var delegate: WSIMapViewDelegate? = null

    fun onCreate(savedState: Bundle?) {
        savedState?.let { restoreState(it) }
        isReady = true
        post { if (isReady) readyCallback?.onMapViewReady(this) }
    }

    /** Moves the camera to the one saved in [state], if any. */
    fun restoreState(state: Bundle) {
        if (!state.containsKey(KEY_LAT)) return
        wsiMap.moveCamera(LatLng(state.getDouble(KEY_LAT), state.getDouble(KEY_LNG)), state.getDouble(KEY_ZOOM), null)
    }

    fun onSaveInstanceState(outState: Bundle) {
        val target = wsiMap.cameraTarget ?: return
        outState.putDouble(KEY_LAT, target.latitude)
        outState.putDouble(KEY_LNG, target.longitude)
        outState.putDouble(KEY_ZOOM, wsiMap.zoom)
    }

    fun onDestroy() {
        isReady = false
        wsiMap.stop()
        smartRadarManager?.stop()
    }

    fun setOnMapReadyCallback(callback: OnWSIMapViewReadyCallback) {
        readyCallback = callback
    }

    fun setDelegate(delegate: WSIMapViewDelegate?) {
        this.delegate = delegate
    }

    /** A tap on [marker]: the view delegate shows its callout and the smart radar listener is told. */
    fun showMarkerInfo(marker: WSIMarkerView) {
        delegate?.onShowCallOut(this, marker)
        smartRadarManager?.onMarkerTapped(marker)
    }

    companion object {
        private const val KEY_LAT = "wsi_camera_lat"
        private const val KEY_LNG = "wsi_camera_lng"
        private const val KEY_ZOOM = "wsi_camera_zoom"

        @JvmStatic
        fun isAuthorized() = true
    }
}
