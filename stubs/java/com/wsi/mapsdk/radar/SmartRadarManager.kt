/*
 * Stand-in for the WSI map SDK's smart radar (the SDK is a proprietary radar data service that
 * can't be had here). Given the local radar sites, once enabled it puts a marker per site on the
 * map, lets its listener style each one, and reports the sites' statuses (all online here).
 */
package com.wsi.mapsdk.radar

import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView

class RadarStatus(val site: String, val isOnline: Boolean) {
    override fun toString() = "$site ${if (isOnline) "online" else "offline"}"
}

class StatusMsg(val message: String) {
    override fun toString() = message
}

class SmartRadarManager(private val mapView: WSIMapView) {
    interface OnSmartRadarListener {
        fun onShowMarkers(smartRadarManager: SmartRadarManager, wsiMap: WSIMap): Boolean
        fun onShowMarkerInfo(wsiMapView: WSIMapView, marker: WSIMarkerView, index: Int)
        fun onSetMarker(marker: WSIMarkerView, radarStatus: RadarStatus, showMarkers: Boolean, isActive: Boolean): Boolean
        fun onStatusChanged(radarStatus: MutableCollection<RadarStatus>)
        fun onStatusLoaded(radarStatus: MutableCollection<RadarStatus>)
        fun onStatusError(statusMsg: StatusMsg)
    }

    private var listener: OnSmartRadarListener? = null
    private var sites: List<String> = emptyList()
    private val siteMarkers = LinkedHashMap<WSIMarkerView, RadarStatus>()
    var defaultRaster: String? = null
        private set
    var isEnabled = false
        private set

    fun setOnSmartRadarListener(listener: OnSmartRadarListener?) {
        this.listener = listener
    }

    /** The radar sites (their ids) the manager watches. */
    fun setRadarSites(siteIds: List<String>) {
        sites = siteIds
    }

    fun setDefaultRaster(name: String) {
        defaultRaster = name
    }

    fun setEnabled(enabled: Boolean) {
        if (enabled == isEnabled) return
        isEnabled = enabled
        if (!enabled) return clearMarkers()
        mapView.post { if (isEnabled) loadStatuses() }
    }

    fun stop() {
        isEnabled = false
        clearMarkers()
    }

    internal fun onMarkerTapped(marker: WSIMarkerView) {
        val index = siteMarkers.keys.indexOf(marker)
        if (index >= 0) listener?.onShowMarkerInfo(mapView, marker, index)
    }

    private fun loadStatuses() {
        val statuses: MutableCollection<RadarStatus> = sites.map { RadarStatus(it, isOnline = true) }.toMutableList()
        val show = listener?.onShowMarkers(this, mapView.wsiMap) ?: false
        if (show) for (status in statuses) {
            val marker = mapView.wsiMap.addMarker(null, null).apply { title = status.site }
            if (listener?.onSetMarker(marker, status, true, false) == true) siteMarkers[marker] = status
            else mapView.wsiMap.removeMarker(marker)
        }
        listener?.onStatusLoaded(statuses)
    }

    private fun clearMarkers() {
        siteMarkers.keys.forEach { mapView.wsiMap.removeMarker(it) }
        siteMarkers.clear()
    }
}
