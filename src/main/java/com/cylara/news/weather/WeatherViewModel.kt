package com.cylara.news.weather

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.cylara.news.config.ConfigUtils
import com.cylara.news.config.RadarLayerConfig
import com.cylara.news.network.model.Forecast
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.newsApplication
import com.nbcuni.telemundostation.telemundo39.R

/** The weather screen's state, shared by its fragments and views (activity-scoped). */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {
    private val configUtils = application.newsApplication.get(ConfigUtils::class.java)

    /** The icon for the forecast's condition code, served by the backend; null without a code. */
    fun getWeatherIconUrl(forecast: Forecast): String? =
        forecast.iconCode?.let { configUtils.resolve("weather/icons/$it.png") }

    fun getAdConfig(name: String): AdConfig = AdConfig(name, configUtils.advertising?.adUnits?.get(name))

    /** The configured radar layers: the quick list's layers and the local radar sites. */
    val radarLayers: List<RadarLayerConfig>? get() = configUtils.config.configurations?.weather?.radarLayers

    /** The map's state (camera), kept across the radar screen's views. */
    val mapState = Bundle()
    private var cameraMoving = false

    /** The layers the layer settings offer: live radar, then the configured layers that are no radar site. */
    fun getMapLayers(): List<String> = listOf(getApplication<Application>().getString(R.string.live_radar)) +
        radarLayers.orEmpty().filter { it.siteId == null }.map { it.name }

    fun isCameraMoving() = cameraMoving

    fun setCameraMoving(moving: Boolean) {
        cameraMoving = moving
    }
}
