/*
 * Turns a list of TenDayForecastViewModel rows into RecyclerView rows. ListAdapter diffs each
 * submitted list with DIFF. onCreateViewHolder inflates a row layout, and DayViewHolder caches its
 * five child views. onBindViewHolder copies the item's prepared strings and icon URL into those
 * views, so no formatting happens here. Each bind also sets a new click listener that sends an
 * analytics action naming the day.
 */
package com.cylara.news.weather.forecast.daily

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.nbcuni.telemundostation.telemundo39.R

/** The 10-day list: one row per day; a tap on a row is tracked. */
class TenDayForecastAdapter(private val analyticsManager: AnalyticsManager) :
    ListAdapter<TenDayForecastViewModel, TenDayForecastAdapter.DayViewHolder>(DIFF) {

    /**
     * Looks up each child view once per holder, so binding needs no findViewById calls.
     */
    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.ten_day_name)
        val icon: ThumbnailView = view.findViewById(R.id.ten_day_icon)
        val description: TextView = view.findViewById(R.id.ten_day_description)
        val precipitation: TextView = view.findViewById(R.id.ten_day_precip)
        val temperatures: TextView = view.findViewById(R.id.ten_day_temperatures)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DayViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_ten_day_forecast, parent, false)
    )

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val item = getItem(position)
        holder.day.text = item.dayName
        holder.icon.setImageURI(item.iconUrl)
        holder.description.text = item.description
        holder.precipitation.text = item.precipitation
        holder.temperatures.text = item.temperatures
        // The listener captures this bind's item, so a rebind replaces it with the new row's day.
        // The tracked label is "10 day: " followed by the day name.
        holder.itemView.setOnClickListener {
            analyticsManager.trackAction(ActionModule.WEATHER_CLICK, "10 day: ${item.dayName}")
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<TenDayForecastViewModel>() {
            // Rows are matched by date, so a refreshed forecast for the same day counts as a
            // change, not a removal plus an insert. Two days with null dates also match. A row is
            // unchanged only when the raw day data and the formatted temperatures are both equal,
            // so a units switch alone still rebinds.
            override fun areItemsTheSame(a: TenDayForecastViewModel, b: TenDayForecastViewModel) = a.day.date == b.day.date
            override fun areContentsTheSame(a: TenDayForecastViewModel, b: TenDayForecastViewModel) =
                a.day == b.day && a.temperatures == b.temperatures
        }
    }
}
