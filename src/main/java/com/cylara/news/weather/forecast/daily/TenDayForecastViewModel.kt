/*
 * Works out, once at construction, every value a 10-day row shows from a DailyForecast, so binding
 * only assigns them. Dates, temperatures and precipitation arrive as strings and are parsed
 * defensively. A value that can't be read becomes an empty day name, "--" degrees or a null
 * percentage instead of throwing.
 */
package com.cylara.news.weather.forecast.daily

import android.content.Context
import com.cylara.news.core.extensions.formatNumber
import com.cylara.news.network.model.DailyForecast
import com.cylara.news.network.model.Forecast
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.ForecastFormatter
import com.nbcuni.telemundostation.telemundo39.R
import java.text.SimpleDateFormat
import java.util.Locale

/** One row of the 10-day list: the day's name, icon, high/low in the unit asked for and rain chance. */
class TenDayForecastViewModel(context: Context, viewModel: WeatherViewModel, val day: DailyForecast, useMetric: Boolean) {
    /**
     * Parses the date with a fixed "yyyy-MM-dd" US pattern, then prints the short weekday name in
     * the device locale. A null or malformed date, or a failed parse caught by runCatching, gives
     * "".
     */
    val dayName: String = day.date?.let { date ->
        runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!! }.getOrNull()?.let {
            SimpleDateFormat("EEE", Locale.getDefault()).format(it)
        }
    } ?: ""
    val iconUrl: String? = viewModel.getWeatherIconUrl(Forecast(iconCode = day.iconCode))
    val description: CharSequence? = day.phrase
    /**
     * Picks the Celsius or the plain fields by useMetric. For example, a high of "72" and a null
     * low give the resource string filled with 72 formatted by formatNumber and "--".
     */
    val temperatures: String = context.getString(
        R.string.ten_day_high_low,
        degrees(if (useMetric) day.highCelsius else day.high),
        degrees(if (useMetric) day.lowCelsius else day.low),
    )
    val precipitation: CharSequence? = ForecastFormatter.formatPrecipitation(day.precipChance?.toFloatOrNull())

    private fun degrees(value: String?) = value?.toFloatOrNull()?.formatNumber() ?: "--"
}
