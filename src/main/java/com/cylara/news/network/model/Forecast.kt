package com.cylara.news.network.model

/**
 * One hour's (or the current) forecast. Values come as text from the backend; the functions give
 * them as numbers in metric or imperial units.
 */
data class Forecast(
    /** Local time of the hour, ISO 8601 ("2026-12-16T14:00"). */
    val time: String? = null,
    val iconCode: Int? = null,
    val phrase: String? = null,
    /** Degrees Fahrenheit. */
    val temperature: String? = null,
    val temperatureCelsius: String? = null,
    val feelsLike: String? = null,
    val feelsLikeCelsius: String? = null,
    /** Relative humidity, percent. */
    val humidity: String? = null,
    /** Chance of precipitation, percent. */
    val precipChance: String? = null,
    /** Miles per hour. */
    val windSpeed: String? = null,
) {
    fun temperatureMetric(): Float? = temperatureCelsius?.toFloatOrNull()
    fun temperatureImperial(): Float? = temperature?.toFloatOrNull()
    fun feelsLikeMetric(): Float? = feelsLikeCelsius?.toFloatOrNull()
    fun feelsLikeImperial(): Float? = feelsLike?.toFloatOrNull()
    fun description(): CharSequence? = phrase
    fun precipitation(): Float? = precipChance?.toFloatOrNull()
}
