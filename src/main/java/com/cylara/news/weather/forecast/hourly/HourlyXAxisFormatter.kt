package com.cylara.news.weather.forecast.hourly

import android.content.Context
import com.cylara.news.network.model.Forecast
import com.github.mikephil.charting.formatter.ValueFormatter
import com.nbcuni.telemundostation.telemundo39.R
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Labels the chart's x values (hour indices into [hourlyForecast]): "Now" for the first, then its hour. */
class HourlyXAxisFormatter(
    private val context: Context,
    private val hourlyForecast: ArrayList<Forecast>
) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val index = value.toInt()
        return when {
            index.toFloat() != value || index !in hourlyForecast.indices -> ""
            index == 0 -> context.getString(R.string.now)
            else -> hourLabel(hourlyForecast[index].time)
        }
    }

    companion object {
        /** "2 PM" for the ISO 8601 local time "2026-12-16T14:00"; empty when it can't be read. */
        fun hourLabel(time: String?): String = runCatching {
            LocalDateTime.parse(time).format(DateTimeFormatter.ofPattern("h a", Locale.getDefault()))
        }.getOrDefault("")
    }
}
