/*
 * Stand-in for the WSI map SDK's map marker (the SDK can't be had here): a position with an icon.
 */
package com.wsi.mapsdk.markers

import com.weather.pangea.geom.LatLng
import com.weather.pangea.model.overlay.Icon

class WSIMarkerView(val position: LatLng?, var title: String? = null) {
    var icon: Icon? = null
        private set

    fun setIcon(icon: Icon?) {
        this.icon = icon
    }
}
