package com.cylara.news.weather

import android.app.Application
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cylara.news.config.ConfigUtils
import com.cylara.news.network.ApiClient
import com.cylara.news.network.ApiResult
import com.cylara.news.config.RadarLayerConfig
import com.mapbox.mapboxsdk.geometry.LatLng
import com.cylara.news.network.model.Forecast
import com.cylara.news.network.model.ForecastResponse
import com.cylara.news.network.model.WeatherData
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.newsApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.nbcuni.telemundostation.telemundo39.R

/** The weather screen's state, shared by its fragments and views (activity-scoped). */
class WeatherViewModel(application: Application) : AndroidViewModel(application) {
    private val configUtils = application.newsApplication.get(ConfigUtils::class.java)
    private val apiClient = application.newsApplication.get(ApiClient::class.java)

    private val _weatherResult = MutableLiveData<ApiResult<WeatherData>>()
    /** Each load's weather: the backend's data or the error. */
    val weatherResult: LiveData<ApiResult<WeatherData>> = _weatherResult

    private val _weatherData = MutableLiveData<WeatherData>()
    /** The last weather loaded successfully. */
    val weatherData: LiveData<WeatherData> = _weatherData

    private val _forecastResult = MutableLiveData<ApiResult<ForecastResponse>>()
    /** The forecast's content (maps gallery, video): loading, then the backend's answer or the error. */
    val forecastResult: LiveData<ApiResult<ForecastResponse>> = _forecastResult

    private val _forecastVisibility = MutableLiveData<Boolean>()
    /** True while a load runs, false when it has finished. */
    val forecastVisibility: LiveData<Boolean> = _forecastVisibility

    /** True once a load has brought weather. */
    var isLoaded = false
        private set

    /** The key of the forecast content's next page. */
    var forecastPage: String? = null

    /** Set to true to expand the forecast sheet to show the alerts. */
    val showAlerts = MutableLiveData<Boolean>()

    private val _collapseForecast = MutableLiveData<Boolean>()
    /** True when the forecast shows its default content again and an expanded sheet should come down. */
    val collapseForecast: LiveData<Boolean> = _collapseForecast

    /** True while an alerts page or the radar ad covers the radar's controls. */
    val radarControlsState = MutableLiveData<Boolean>()

    private var position: Pair<Double, Double>? = null
    private var loadJob: Job? = null

    /** Loads the weather and the forecast content for the position; a new load replaces a running one. */
    fun loadWeather(latitude: Double, longitude: Double) {
        position = latitude to longitude
        loadJob?.cancel()
        _forecastVisibility.value = true
        _forecastResult.value = ApiResult.ApiLoading
        loadJob = viewModelScope.launch {
            val weather = apiClient.get<WeatherData>(configUtils.weatherUrl(latitude, longitude), WeatherData::class.java)
            if (weather is ApiResult.ApiSuccess) {
                _weatherData.value = weather.data
            }
            _weatherResult.value = weather
            _forecastResult.value =
                apiClient.get(configUtils.weatherUrl(latitude, longitude, "content"), ForecastResponse::class.java)
            isLoaded = isLoaded || weather is ApiResult.ApiSuccess
            _forecastVisibility.value = false
        }
    }

    fun loadWeather(latLng: LatLng) = loadWeather(latLng.latitude, latLng.longitude)

    /** Loads the last position again; nothing before the first load. */
    fun refresh() {
        position?.let { loadWeather(it.first, it.second) }
    }

    /** The forecast shows its default content ([showing]) or an alerts page. */
    fun setShowingDefault(showing: Boolean) {
        radarControlsState.value = !showing
        _collapseForecast.value = showing
    }

    /** The brand image for the theme ("light" or "dark") from the config; empty without one. */
    fun getBrandImageUrl(theme: String): String = configUtils.config.brandImageUrls[theme].orEmpty()

    /** The icon for the forecast's condition code, served by the backend; null without a code. */
    fun getWeatherIconUrl(forecast: Forecast): String? =
        forecast.iconCode?.let { configUtils.resolve("weather/icons/$it.png") }

    fun iconUri(forecast: Forecast): Uri? = getWeatherIconUrl(forecast)?.let(Uri::parse)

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
