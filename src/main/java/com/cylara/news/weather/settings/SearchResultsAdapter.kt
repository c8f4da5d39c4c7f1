/*
 * setItems copies the given matches and rebinds them all. Each bind wires that row's tap to
 * Listener.onAddLocation with its SavedLocation. Adding or confirming is left entirely to the
 * listener.
 */
package com.cylara.news.weather.settings

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.data.room.model.SavedLocation
import com.nbcuni.telemundostation.telemundo39.R

/** The city search's matches; a tap offers to add one. */
class SearchResultsAdapter(private val listener: Listener) : RecyclerView.Adapter<SearchResultsAdapter.ViewHolder>() {
    interface Listener {
        fun onAddLocation(location: SavedLocation)
    }

    /**
     * This is a copy, so later changes to the caller's list appear only after another setItems.
     */
    private val items = ArrayList<SavedLocation>()

    /** null or empty clears the list. */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: ArrayList<SavedLocation>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val location = items[position]
        holder.text.text = location.displayName()
        // The listener is rebound each time, so a recycled row reports the location it now shows.
        holder.text.setOnClickListener { listener.onAddLocation(location) }
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
