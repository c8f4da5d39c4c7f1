/*
 * Binds the forecast panel, a LinearLayout root holding the radar timeline and ad container, a
 * scroll view with the web view and forecast view, the alerts tab and a progress bar. dimView and
 * backButton are nullable, so a layout variant may leave them out.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.cylara.news.browser.ForecastWebView
import com.cylara.news.home.R
import com.cylara.news.weather.forecast.WeatherAlertsTabView
import com.cylara.news.weather.forecast.WeatherForecastView
import com.cylara.news.weather.interactiveradar.RadarTimeLineView

/** View binding of `res/layout/fragment_weather_forecast.xml`. */
class FragmentWeatherForecastBinding private constructor(
    private val rootView: LinearLayout,
    val radarTimeLine: RadarTimeLineView,
    val radarAdContainer: ViewGroup,
    val scrollView: NestedScrollView,
    val webView: ForecastWebView,
    val weatherForecastView: WeatherForecastView,
    val dimView: View?,
    val weatherAlertsTab: WeatherAlertsTabView,
    val progressBar: View,
    val backButton: View?,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates detached, attaches only when asked, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWeatherForecastBinding {
            val root = inflater.inflate(R.layout.fragment_weather_forecast, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is cast to LinearLayout before any lookup, so any other root throws; the
         * remaining views are matched to parameters by position.
         */
        fun bind(view: View): FragmentWeatherForecastBinding = FragmentWeatherForecastBinding(
            view as LinearLayout, view.findViewById(R.id.radarTimeLine), view.findViewById(R.id.radarAdContainer),
            view.findViewById(R.id.scrollView), view.findViewById(R.id.webView),
            view.findViewById(R.id.weatherForecastView), view.findViewById(R.id.dimView),
            view.findViewById(R.id.weatherAlertsTab), view.findViewById(R.id.progressBar),
            view.findViewById(R.id.backButton),
        )
    }
}
