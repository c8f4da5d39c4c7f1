package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.annotation.DrawableRes
import com.cylara.news.config.RadarLayerConfig
import com.nbcuni.telemundostation.telemundo39.R
import com.weather.pangea.geom.LatLng
import com.weather.pangea.map.camera.CancelableCallback
import com.weather.pangea.model.overlay.Anchor
import com.weather.pangea.model.overlay.IconBuilder
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView

object RadarMapUtils {
    /** Layers the quick list shows at most. */
    private const val QUICK_LAYERS = 4

    /** Gives the map the default layer and the configured ones, and the smart radar the configured sites. */
    fun configureLayers(view: WSIMapView, radarLayers: List<RadarLayerConfig>?) {
        val layers = radarLayers.orEmpty()
        view.wsiMap.setRasterLayers(listOf(view.context.getString(R.string.default_layer)) + layers.map { it.name })
        view.smartRadarManager?.setRadarSites(layers.mapNotNull { it.siteId })
    }

    /**
     * The quick list: live radar, then the configured layers the map has (radar sites excluded), at
     * most [QUICK_LAYERS]; a [selected] map layer that would not show replaces the last one, first.
     */
    fun buildLayerItems(
        view: WSIMapView,
        context: Context,
        radarLayers: List<RadarLayerConfig>?,
        selected: String
    ): ArrayList<LayerItem> {
        val available = view.wsiMap.availableRasterLayers.map { it.name }
        var names = (listOf(context.getString(R.string.live_radar)) +
            radarLayers.orEmpty().filter { it.siteId == null && it.name in available }.map { it.name })
            .distinct().take(QUICK_LAYERS)
        if (selected in available && selected !in names) names = listOf(selected) + names.take(QUICK_LAYERS - 1)
        return names.mapTo(ArrayList()) { LayerItem(it, layerDisplayName(context, "wsi_Layer", it), layerIcon(it)) }
    }

    /** The label of layer [name]: the string resource named [prefix] + [name], else the name itself. */
    fun layerDisplayName(context: Context, prefix: String, name: String): String {
        val id = context.resources.getIdentifier(prefix + name, "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }

    @DrawableRes
    fun layerIcon(name: String): Int =
        if (name.contains("Temperature")) R.drawable.ic_layer_temperature else R.drawable.ic_layer_radar

    /** A round pin at [latLng]: blue for the device's current location, red for a saved one. */
    fun addLocationMarker(map: WSIMap, latLng: LatLng, isCurrent: Boolean): WSIMarkerView? {
        val pin = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (isCurrent) Color.BLUE else Color.RED)
            setSize(24, 24)
        }
        return map.addMarker(latLng, IconBuilder(pin).setAnchor(Anchor.CENTER).build())
    }

    fun moveCamera(map: WSIMap, latLng: LatLng, zoom: Double, callback: CancelableCallback) =
        map.moveCamera(latLng, zoom, callback)
}
