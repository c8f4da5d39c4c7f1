/*
 * Value sets passed to AnalyticsManager, which logs each value through toString. Most values log
 * their constant name. WeatherClickType logs its readable label instead, and AnalyticsKeys builds
 * colon-joined key strings.
 */
package com.cylara.news.analytics.adobe

enum class ActionModule {
    WEATHER_CLICK, RADAR_SWIPE, HOURLY_FORECAST, HOURLY_FORECAST_SWIPE,
    WEATHER_CURRENT_LOCATION, WEATHER_MARKET_LOCATION, WEATHER_USER_ADDED_LOCATION,
}

enum class ContentType { SCORES, WEATHER }

enum class ContinuousPlay { FIRST_PLAY }

enum class SwipeDirection { SWIPE_UP, SWIPE_DOWN, SWIPE_RIGHT, SWIPE_LEFT }

enum class Template { SCORES, WEATHER_LANDING }

enum class VideoClickType { PIP, PIP_X, PIP_OFF, PAUSE, PLAY }

enum class VideoPlayerType { WEATHER_PLAYER }

enum class WeatherClickType(private val label: String) {
    RADAR_FULL_SCREEN("Radar Full Screen"),
    RADAR_DEFAULT("Radar Default"),
    LOCATION_BAR("Location Bar"),
    MORE_CONDITIONS("More Conditions"),
    SEE_LESS("See Less"),
    PAUSE_RADAR("Pause Radar"),
    PLAY_RADAR("Play Radar");

    /**
     * Logged as the label, for example "Radar Full Screen" rather than RADAR_FULL_SCREEN.
     */
    override fun toString() = label
}

/** Page keys and names: the parts joined with ":". */
object AnalyticsKeys {
    /**
     * Both functions join the same way, so buildKey("weather", "radar") and pageName("weather",
     * "radar") both give "weather:radar". With no parts, the result is "".
     */
    fun buildKey(vararg parts: String): String = parts.joinToString(":")
    fun pageName(vararg parts: String): String = parts.joinToString(":")
}
