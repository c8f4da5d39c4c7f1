/*
 * Feeds a RecyclerView of chips in which position 0 is the "more layers" chip and positions 1 to n
 * map to layers[position - 1]. An empty layer list shows no chips at all, not even "more layers".
 * Selection isn't stored here. Each bind compares the chip's layer name with
 * PreferenceStorage.selectedLayer, and a tap writes the new name there, records an analytics
 * action and rebinds every chip. Label overrides from updateLayerName are kept in labels by
 * position, and setLayers discards them.
 */
package com.cylara.news.weather.interactiveradar.settings

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.weather.interactiveradar.LayerItem
import com.nbcuni.telemundostation.telemundo39.R

/**
 * The radar screen's quick layer chips: "more layers" first, then one chip per layer. A tap on a
 * layer stores it as the selected layer; the selected one is shown selected.
 */
@SuppressLint("NotifyDataSetChanged")
class LayerListAdapter(
    private val preferenceStorage: PreferenceStorage,
    private val analyticsManager: AnalyticsManager,
    private val listener: LayerSelectionListener
) : RecyclerView.Adapter<LayerListAdapter.ChipHolder>() {

    /**
     * Only the "more layers" chip reports through this listener; taps on layers are handled inside
     * the adapter.
     */
    interface LayerSelectionListener {
        fun onMoreLayersClicked()
    }

    class ChipHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    private val layers = ArrayList<LayerItem>()
    /** Labels that replace a layer's display name, by adapter position. */
    private val labels = HashMap<Int, String>()

    fun setLayers(items: ArrayList<LayerItem>) {
        layers.clear()
        layers.addAll(items)
        labels.clear()
        notifyDataSetChanged()
    }

    /**
     * Empties the list, so getItemCount returns 0. The labels stay until the next setLayers clears
     * them.
     */
    fun clear() {
        layers.clear()
        notifyDataSetChanged()
    }

    /** Shows [name] on the chip at [position] (positions count the "more layers" chip). */
    fun updateLayerName(name: String, position: Int) {
        // Accepts only positions of layer chips. Position 0 is "more layers", so with 3 layers the
        // valid range is 1 to 3.
        if (position !in 1..layers.size) return
        labels[position] = name
        notifyItemChanged(position)
    }

    /**
     * The added 1 is the "more layers" chip at position 0.
     */
    override fun getItemCount() = if (layers.isEmpty()) 0 else layers.size + 1

    /**
     * Chips are plain TextViews built in code, with 8 dp of padding on every side and between the
     * icon and the text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChipHolder(TextView(parent.context).apply {
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        compoundDrawablePadding = padding
    })

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val chip = holder.view
        if (position == 0) {
            chip.setText(R.string.more_layers)
            // Holders are shared between both kinds of chip, so the first chip must clear any icon
            // and selected state left by a layer chip.
            chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            chip.isSelected = false
            chip.setOnClickListener { listener.onMoreLayersClicked() }
            return
        }
        val item = layers[position - 1]
        // The click listener below captures this label, so the analytics action reports the
        // override when one is set.
        val label = labels[position] ?: item.displayName
        chip.text = label
        chip.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        chip.isSelected = item.name == preferenceStorage.selectedLayer
        chip.setOnClickListener {
            preferenceStorage.selectedLayer = item.name
            analyticsManager.trackAction(ActionModule.WEATHER_CLICK, "Radar Layer - $label")
            // Rebinds every chip, not just this one, because the chip that was selected before
            // must lose its selected state.
            notifyDataSetChanged()
        }
    }
}
