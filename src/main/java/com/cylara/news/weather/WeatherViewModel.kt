package com.cylara.news.weather

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.cylara.news.config.ConfigUtils
import com.cylara.news.network.model.Forecast
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.newsApplication

/** The weather screen's state, shared by its fragments and views (activity-scoped). */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {
    private val configUtils = application.newsApplication.get(ConfigUtils::class.java)

    /** The icon for the forecast's condition code, served by the backend; null without a code. */
    fun getWeatherIconUrl(forecast: Forecast): String? =
        forecast.iconCode?.let { configUtils.resolve("weather/icons/$it.png") }

    fun getAdConfig(name: String): AdConfig = AdConfig(name, configUtils.advertising?.adUnits?.get(name))
}
