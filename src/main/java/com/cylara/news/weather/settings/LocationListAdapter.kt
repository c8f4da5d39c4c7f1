/*
 * bind reads two adapter flags: organizing decides which controls a row shows, and moved records
 * whether a drag changed the order. Only setItems and moveItem change the list. Delete, select and
 * location requests go to the Listener and leave the rows untouched. During a drag, moveItem
 * reorders locally on each step, and onDragFinished reports the whole new order to the Listener
 * once the gesture ends.
 */
package com.cylara.news.weather.settings

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.nbcuni.telemundostation.telemundo39.R

/**
 * The saved locations: a tap selects one (or, on the device's entry without a position, asks for
 * the location), alert switches in alerts mode, delete buttons and dragging while organizing.
 */
class LocationListAdapter(
    private val listener: Listener,
    private val isWeatherAlerts: Boolean,
) : RecyclerView.Adapter<LocationListAdapter.ViewHolder>() {
    /**
     * onRequestLocation gets forceGps true from a tap on an untracked entry, and false from
     * switching on an alert for the current location.
     */
    interface Listener {
        fun onLocationsReordered(locations: ArrayList<SavedLocation>)
        fun onRequestLocation(forceGps: Boolean)
        fun onDeleteLocation(location: SavedLocation)
        fun onLocationSelected(location: SavedLocation)
    }

    /**
     * setItems replaces this list wholesale; the only in-place change is moveItem's reordering.
     */
    private val items = ArrayList<LocationItemModel>()
    private var organizing = false
    /**
     * This stays false through a drag whose steps never changed a position, so such a drag reports
     * nothing.
     */
    private var moved = false

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<LocationItemModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setOrganizing(organizing: Boolean) {
        this.organizing = organizing
        notifyDataSetChanged()
    }

    fun isOrganizing(): Boolean = organizing

    /** Moves a row while it is dragged; the order is reported once the drag ends ([onDragFinished]). */
    fun moveItem(from: Int, to: Int) {
        // This drops moves with NO_POSITION (-1) or stale positions. As an example, from 0 to 2 in
        // [A, B, C]: removeAt(0) returns A, and add(2, A) gives [B, C, A].
        if (from == to || from !in items.indices || to !in items.indices) return
        items.add(to, items.removeAt(from))
        moved = true
        notifyItemMoved(from, to)
    }

    fun onDragFinished() {
        // The listener gets a new list of the locations in their current row order.
        if (moved) listener.onLocationsReordered(ArrayList(items.map { it.location }))
        // This is reset so the next drag starts unmarked.
        moved = false
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.locationName)
        private val subtitle: TextView = view.findViewById(R.id.locationSubtitle)
        private val selected: View = view.findViewById(R.id.selectedIcon)
        private val delete: View = view.findViewById(R.id.deleteButton)
        private val dragHandle: View = view.findViewById(R.id.dragHandle)
        private val alertSwitch: SwitchCompat = view.findViewById(R.id.alertSwitch)

        fun bind(model: LocationItemModel) {
            val location = model.location
            name.text = model.title
            subtitle.text = model.subtitle
            subtitle.isVisible = model.subtitle != null
            // The selected mark is hidden while organizing and in alerts mode.
            selected.isVisible = location.isSelected && !organizing && !isWeatherAlerts
            delete.isVisible = organizing
            dragHandle.isVisible = organizing
            // The click reports the location captured at this bind.
            delete.setOnClickListener { listener.onDeleteLocation(location) }
            alertSwitch.isVisible = isWeatherAlerts && !organizing
            // The old listener is removed before setting isChecked, so that a recycled row does
            // not call the previous model's toggleAlert.
            alertSwitch.setOnCheckedChangeListener(null)
            alertSwitch.isChecked = model.isAlertOn
            alertSwitch.setOnCheckedChangeListener { _, on ->
                model.toggleAlert(on)
                // Alerts for the device's position need it in the background too.
                if (on && model.isCurrentLocation) listener.onRequestLocation(false)
            }
            // Taps do nothing while organizing. An untracked entry asks for the location with
            // forceGps true instead of being selected.
            itemView.setOnClickListener {
                when {
                    organizing -> Unit
                    LocationTypes.isUntracked(location) -> listener.onRequestLocation(true)
                    else -> listener.onLocationSelected(location)
                }
            }
        }
    }
}
