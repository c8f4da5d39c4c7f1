package com.cylara.news.weather.interactiveradar

import android.view.ViewGroup
import android.widget.TextView
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.map.WSIMapViewDelegate
import com.wsi.mapsdk.markers.WSIMarkerView

/** Shows the callout of a tapped map marker (its title) in [container], replacing any open one. */
class NbcGeoCallOutView(private val container: ViewGroup) : WSIMapViewDelegate {
    override fun onShowCallOut(mapView: WSIMapView, marker: WSIMarkerView) {
        container.removeAllViews()
        container.addView(TextView(container.context).apply { text = marker.title })
    }
}
