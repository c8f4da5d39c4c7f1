package com.cylara.news.config

import android.content.Context
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl

/** The app's configuration, read once from the bundled asset [CONFIG_ASSET]. */
class ConfigUtils(context: Context) {
    val config: AppConfig = context.assets.open(CONFIG_ASSET).bufferedReader().use {
        Gson().fromJson(it, AppConfig::class.java)
    }

    /** The backend's base URL: the system property [API_BASE_URL_PROPERTY] when set, else the config's. */
    var apiBaseUrl: String = System.getProperty(API_BASE_URL_PROPERTY) ?: config.apiBaseUrl

    val appName: String get() = config.appName
    val isAutoPlayEnabled: Boolean get() = config.autoPlay
    val advertising: Advertising? get() = config.advertising

    /** [path] resolved against [apiBaseUrl]. */
    fun resolve(path: String): String = apiBaseUrl.toHttpUrl().resolve(path).toString()

    fun buildScoreBoardUrl(title: String): String =
        apiBaseUrl.toHttpUrl().newBuilder().addPathSegment("scoreboard")
            .addQueryParameter("title", title).build().toString()

    /** The backend's weather (or, with [segments], its sub-resource) for a position. */
    fun weatherUrl(latitude: Double, longitude: Double, vararg segments: String): String =
        apiBaseUrl.toHttpUrl().newBuilder().addPathSegment("weather")
            .apply { segments.forEach { addPathSegment(it) } }
            .addQueryParameter("lat", latitude.toString())
            .addQueryParameter("lng", longitude.toString())
            .build().toString()

    /** Milliseconds after which a shown scoreboard is fetched again. */
    fun refreshInterval(): Long = config.refreshIntervalSeconds * 1000L

    fun getTabLabel(key: String): String = config.tabLabels[key] ?: key

    fun defaultRadarLayer(): String? = config.configurations?.weather?.defaultRadarLayer

    companion object {
        const val CONFIG_ASSET = "config.json"
        const val API_BASE_URL_PROPERTY = "news.apiBaseUrl"
    }
}

data class AppConfig(
    val appName: String = "",
    val apiBaseUrl: String = "",
    val autoPlay: Boolean = false,
    val refreshIntervalSeconds: Long = 0,
    val tabLabels: Map<String, String> = emptyMap(),
    val advertising: Advertising? = null,
    val brandImageUrls: Map<String, String> = emptyMap(),
    val configurations: Configurations? = null,
    val navConfig: com.cylara.news.network.model.config.NavConfig? = null,
)

data class Advertising(
    val fwSiteSectionId: String? = null,
    val minMidRollSpacing: Number? = null,
    val minPrerollSpacing: Number? = null,
    /** Ad unit per ad name ("RADAR AD", "BANNER AD", ...); an ad without one is not filled. */
    val adUnits: Map<String, String> = emptyMap(),
)

data class Configurations(val weather: WeatherConfig? = null)

data class WeatherConfig(
    val defaultLocation: DefaultLocation? = null,
    val radarLayers: List<RadarLayerConfig> = emptyList(),
    val defaultRadarLayer: String? = null,
)

/** A radar layer of the quick list; a local radar also names its site ([type] "mobile" or "fixed"). */
data class RadarLayerConfig(val name: String, val siteId: String? = null, val type: String? = null)

data class DefaultLocation(
    val locationId: String? = null,
    val name: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
)
