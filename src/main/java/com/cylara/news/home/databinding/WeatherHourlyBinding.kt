/*
 * Shows one hour's details from an HourlyForecastViewModel and exposes the chart, legends and
 * graph selector for the caller to drive. Setting hourlyForecastViewModel hooks executeBindings
 * into the model's onChanged callback. After that, each change to the model copies its seven texts
 * into the detail views, and the setter also copies them once right away. Only the most recently
 * set model stays hooked.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.weather.forecast.hourly.HourlyForecastViewModel
import com.cylara.news.weather.forecast.hourly.HourlyLegendView
import com.github.mikephil.charting.charts.CombinedChart

/** Data binding of `res/layout/weather_hourly.xml`; the details show [hourlyForecastViewModel]. */
class WeatherHourlyBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    val chart: CombinedChart = rootView.findViewById(R.id.chart)
    val graphTypeSelector: View = rootView.findViewById(R.id.graph_type_selector)
    val moreConditionsButton: TextView = rootView.findViewById(R.id.more_conditions_button)
    val moreConditionViews: View = rootView.findViewById(R.id.more_condition_views)
    val primaryLegend: HourlyLegendView = rootView.findViewById(R.id.primary_legend)
    val secondaryLegend: HourlyLegendView = rootView.findViewById(R.id.secondary_legend)
    private val time: TextView = rootView.findViewById(R.id.hourly_time)
    private val temperature: TextView = rootView.findViewById(R.id.hourly_temperature)
    private val phrase: TextView = rootView.findViewById(R.id.hourly_phrase)
    private val feelsLike: TextView = rootView.findViewById(R.id.hourly_feels_like)
    private val humidity: TextView = rootView.findViewById(R.id.hourly_humidity)
    private val precip: TextView = rootView.findViewById(R.id.hourly_precip)
    private val wind: TextView = rootView.findViewById(R.id.hourly_wind)

    var hourlyForecastViewModel: HourlyForecastViewModel? = null
        set(value) {
            // Unhooks the previous model first, so a replaced model no longer writes into these
            // views when it changes.
            field?.onChanged = null
            field = value
            // Stores a bound reference to this binding's executeBindings, so the model keeps this
            // binding reachable until the model is replaced or set to null.
            value?.onChanged = ::executeBindings
            executeBindings()
        }

    private fun executeBindings() {
        // With no model, the texts are left as they were, so setting the model to null does not
        // clear them.
        val model = hourlyForecastViewModel ?: return
        time.text = model.time
        temperature.text = model.temperature
        phrase.text = model.phrase
        feelsLike.text = model.feelsLike
        humidity.text = model.humidity
        precip.text = model.precipChance
        wind.text = model.windSpeed
    }

    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherHourlyBinding {
            val root = inflater.inflate(R.layout.weather_hourly, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View): WeatherHourlyBinding = WeatherHourlyBinding(view as LinearLayout)
    }
}
