/*
 * Check state is never kept in the rows: each bind reads it fresh from PreferenceStorage, and each
 * tap writes the preference and then rebinds the whole list. Because of that, a single-choice row
 * unchecks its old sibling without the adapter tracking which row was checked. The list stays
 * empty until updateLayers builds it, and a later call replaces every row.
 */
package com.cylara.news.weather.interactiveradar.settings

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.weather.interactiveradar.RadarMapUtils
import com.nbcuni.telemundostation.telemundo39.R
import com.wsi.mapsdk.map.WSIMapType
import com.wsi.mapsdk.map.WSIMapView

/**
 * The map-layer settings list: the layers (one selected), the map's overlays (each on or off) and
 * the map types (one selected), each under a header. A tap stores the choice in the preferences
 * (selected layer, selected overlays, map type by title).
 */
@SuppressLint("NotifyDataSetChanged")
class MapLayerAdapter(
    private val preferenceStorage: PreferenceStorage,
    private val wsiMapView: WSIMapView?,
    private val analyticsManager: AnalyticsManager
) : RecyclerView.Adapter<MapLayerAdapter.RowHolder>() {

    /**
     * One CheckedTextView per row, built in code with no layout inflated.
     */
    class RowHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    private enum class Kind { HEADER, LAYER, OVERLAY, MAP_TYPE }

    /**
     * name is the value compared with and written to the preferences, and label is the text shown.
     * Header rows carry an empty name that is never stored, because select returns early for them.
     */
    private class Row(val kind: Kind, val name: String, val label: String)

    private val rows = ArrayList<Row>()

    /** Lists [layers] (map layer names), the overlays of [map] (or of the adapter's map view) and the map types. */
    fun updateLayers(context: Context, map: WSIMapView?, layers: List<String>) {
        rows.clear()
        rows.add(Row(Kind.HEADER, "", context.getString(R.string.map_layers)))
        /**
         * The shown text comes from RadarMapUtils.layerDisplayName, while name keeps the raw layer
         * string that selectedLayer stores and compares.
         */
        layers.forEach { rows.add(Row(Kind.LAYER, it, RadarMapUtils.layerDisplayName(context, "wsi_Layer", it))) }
        rows.add(Row(Kind.HEADER, "", context.getString(R.string.map_overlays)))
        (map ?: wsiMapView)?.wsiMap?.allGeoOverlays?.forEach { rows.add(Row(Kind.OVERLAY, it.name, it.name)) }
        rows.add(Row(Kind.HEADER, "", context.getString(R.string.map_types)))
        /**
         * A map type uses its title as both name and label, so the stored mapType is that title
         * string.
         */
        WSIMapType.values().forEach { rows.add(Row(Kind.MAP_TYPE, it.title, it.title)) }
        /**
         * A full rebind is used because the row count can change completely between calls.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(CheckedTextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 12dp is turned into pixels: at density 2.0 this gives 24px on each side.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    })

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rows[position]
        holder.view.text = row.label
        holder.view.setTypeface(null, if (row.kind == Kind.HEADER) Typeface.BOLD else Typeface.NORMAL)
        // 0 removes the check mark drawable, so headers show no box.
        holder.view.setCheckMarkDrawable(if (row.kind == Kind.HEADER) 0 else R.drawable.layer_check)
        holder.view.isChecked = when (row.kind) {
            Kind.HEADER -> false
            Kind.LAYER -> row.name == preferenceStorage.selectedLayer
            Kind.OVERLAY -> preferenceStorage.selectedOverlays.orEmpty().contains(row.name)
            // With no stored map type, LIGHT's title counts as chosen, so that row starts checked.
            Kind.MAP_TYPE -> row.name == (preferenceStorage.mapType ?: WSIMapType.LIGHT.title)
        }
        // Holders are recycled, so a header drops any listener left over from the row it showed
        // before, and other rows capture this bind's row.
        holder.view.setOnClickListener(if (row.kind == Kind.HEADER) null else { _ -> select(row) })
    }

    private fun select(row: Row) {
        when (row.kind) {
            Kind.LAYER -> preferenceStorage.selectedLayer = row.name
            Kind.OVERLAY -> {
                val overlays = preferenceStorage.selectedOverlays.orEmpty()
                // This toggles the overlay: with {"Roads"} stored, tapping Roads stores an empty
                // set, and tapping Lakes stores {"Roads", "Lakes"}.
                preferenceStorage.selectedOverlays = if (row.name in overlays) overlays - row.name else overlays + row.name
            }
            Kind.MAP_TYPE -> preferenceStorage.mapType = row.name
            Kind.HEADER -> return
        }
        analyticsManager.trackAction(ActionModule.WEATHER_CLICK, "Map Layers - ${row.label}")
        // Rebinding everything is what unchecks the previously chosen layer or map type.
        notifyDataSetChanged()
    }
}
