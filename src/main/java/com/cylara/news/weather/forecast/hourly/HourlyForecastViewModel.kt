/*
 * Holds one hourly Forecast and exposes it as display strings in metric or imperial units. Each
 * display property is a computed getter, so it always reflects the current forecast.
 * updateForecast replaces the forecast and then calls onChanged, so the bound UI reads the getters
 * again. Numeric fields arrive as strings and fall back to "--" when they are missing or can't be
 * parsed.
 */
package com.cylara.news.weather.forecast.hourly

import android.content.Context
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.network.model.Forecast
import com.cylara.news.newsApplication
import com.nbcuni.telemundostation.telemundo39.R
import kotlin.math.roundToInt

/** The details of the chart's highlighted hour, in the units the user chose. */
class HourlyForecastViewModel(private val context: Context, forecast: Forecast) {
    /**
     * Read only once, so a units change made after construction doesn't reach this instance.
     */
    private val useMetric = context.newsApplication.get(PreferenceStorage::class.java).useMetricUnits()

    var forecast = forecast
        private set

    /** Set by the binding, which then shows the hour given to [updateForecast]. */
    var onChanged: (() -> Unit)? = null

    /**
     * The forecast is assigned before the callback runs, so the callback sees the new hour through
     * the getters.
     */
    fun updateForecast(forecast: Forecast) {
        this.forecast = forecast
        onChanged?.invoke()
    }

    val time get() = HourlyXAxisFormatter.hourLabel(forecast.time)
    val phrase get() = forecast.phrase.orEmpty()
    val temperature get() = degrees(if (useMetric) forecast.temperatureCelsius else forecast.temperature)
    val feelsLike get() = context.getString(
        R.string.hourly_feels_like, degrees(if (useMetric) forecast.feelsLikeCelsius else forecast.feelsLike)
    )
    val humidity get() = context.getString(R.string.hourly_humidity, number(forecast.humidity))
    val precipChance get() = context.getString(R.string.hourly_precip, number(forecast.precipChance))
    val windSpeed: String
        get() {
            // The stored value is treated as miles per hour and is converted only for metric. For
            // example, "10" gives 16.09344, shown as 16.
            val mph = forecast.windSpeed?.toFloatOrNull()
            val speed = if (useMetric) mph?.times(KM_PER_MILE) else mph
            return context.getString(
                if (useMetric) R.string.hourly_wind_kmh else R.string.hourly_wind_mph,
                speed?.roundToInt()?.toString() ?: MISSING
            )
        }

    /**
     * Rounds to the nearest whole number: "71.6" gives "72", and null or "n/a" gives "--".
     */
    private fun number(value: String?) = value?.toFloatOrNull()?.roundToInt()?.toString() ?: MISSING

    private fun degrees(value: String?) = context.getString(R.string.hourly_degrees, number(value))

    private companion object {
        const val MISSING = "--"
        const val KM_PER_MILE = 1.609344f
    }
}
