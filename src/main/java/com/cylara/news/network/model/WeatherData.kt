package com.cylara.news.network.model

/** The weather at a position: now, the next hours, the next days, alert counts and their pages. */
data class WeatherData(
    val current: Forecast? = null,
    val hourlyForecast: List<Forecast>? = null,
    val dailyForecast: List<DailyForecast>? = null,
    val alerts: Alerts? = null,
    val webLinks: WebLinks? = null,
)

/** One day of the 10-day forecast; temperatures as text, Fahrenheit and Celsius. */
data class DailyForecast(
    /** The day, ISO 8601 ("2026-12-16"). */
    val date: String? = null,
    val iconCode: Int? = null,
    val phrase: String? = null,
    val high: String? = null,
    val highCelsius: String? = null,
    val low: String? = null,
    val lowCelsius: String? = null,
    val precipChance: String? = null,
)

data class Alerts(val alertCounts: AlertCount? = null, val schoolClosing: AlertCount? = null)

data class AlertCount(val count: Int? = null)

/** Pages that show the alerts behind the counts. */
data class WebLinks(val weatherAlertsUrl: String? = null, val schoolClosingUrl: String? = null)

/** The forecast's content (maps gallery, forecast video) and the key of its next page. */
data class ForecastResponse(val content: ForecastContent? = null)

data class ForecastContent(val items: List<ContentItem?>? = null, val nextKey: String? = null)
