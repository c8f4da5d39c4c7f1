/*
 * Shows the current temperature, an icon, a description, a feels-like reading and precipitation
 * for one Forecast, with a custom ad beneath them. The init block inflates the layout and caches
 * each child view. bindForecast then fills those views, choosing metric or imperial readings from
 * the injected PreferenceStorage, and finishes by calling loadCustomAd. When the ad loads,
 * adListener attaches an AdLayoutListener that is given both the ad view and this view.
 * preferenceStorage must be injected before bindForecast runs.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.formatNumber
import com.cylara.news.core.ui.view.NbcAdView
import com.cylara.news.network.model.Forecast
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.cylara.news.weather.WeatherViewModel
import com.nbcuni.telemundostation.telemundo39.R
import javax.inject.Inject
import timber.log.Timber

@StabilityInferred(parameters = 0)
class CurrentConditionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseWeatherView(context, attrs, defStyleAttr) {
    /**
     * Reading this lateinit property before injection throws, so isMetric and bindForecast can
     * only run after it is set.
     */
    @Inject
    lateinit var preferenceStorage: PreferenceStorage
    lateinit var temperatureText: TextView
    lateinit var temperatureIcon: ThumbnailView
    lateinit var temperatureDescription: TextView
    lateinit var feelsLike: NameValueView
    lateinit var precip: NameValueView
    lateinit var customAd: NbcAdView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_weather_current_conditions, this)
        temperatureText = findViewById(R.id.current_temperature)
        temperatureIcon = findViewById(R.id.current_temperature_icon)
        temperatureDescription = findViewById(R.id.current_temperature_description)
        feelsLike = findViewById(R.id.feels_like)
        precip = findViewById(R.id.precip)
        customAd = findViewById(R.id.weatherCustomAd)
    }

    /**
     * The preference is read on every call, so a change of units shows up on the next
     * bindForecast.
     */
    fun isMetric() = preferenceStorage.useMetricUnits()

    private val adListener = object : NbcAdView.AdListener {
        override fun onAdLoaded(adView: NbcAdView) {
            Timber.d("Custom ad request success")
            // Each successful load registers a new global layout listener on the ad view.
            adView.viewTreeObserver.addOnGlobalLayoutListener(AdLayoutListener(adView, this@CurrentConditionsView))
        }

        override fun onAdFailed(adView: NbcAdView) {
            Timber.d("Custom ad request failed")
        }
    }

    fun loadCustomAd(viewModel: WeatherViewModel, forecast: Forecast) {
        // The listener is set before loadAd so that callbacks for this request reach adListener.
        customAd.setAdListener(adListener)
        customAd.loadAd(viewModel.getAdConfig("CUSTOM AD"), forecast)
    }

    fun bindForecast(viewModel: WeatherViewModel, forecast: Forecast) {
        // If the forecast has no reading, the text is set to null instead of a formatted number.
        temperatureText.text =
            (if (isMetric()) forecast.temperatureMetric()?.formatNumber()
            else forecast.temperatureImperial()?.formatNumber())
        temperatureIcon.setImageURI(viewModel.iconUri(forecast))
        temperatureDescription.text = forecast.description()
        feelsLike.value =
            if (isMetric()) {
                forecast.feelsLikeMetric()?.formatNumber()
            } else {
                forecast.feelsLikeImperial()?.formatNumber()
            }
        precip.value = ForecastFormatter.formatPrecipitation(forecast.precipitation())
        // Every bind also starts a fresh ad request for the same forecast.
        loadCustomAd(viewModel, forecast)
    }
}
