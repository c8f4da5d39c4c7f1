/*
 * Gives the forecast screen its sections as typed fields and fills the video card by hand. bind
 * finds each section once: the location tabs, current conditions, hourly chart, the two ad slots,
 * the ten-day and map lists, and the video card. setVideo instead looks up the card's title,
 * length and thumbnail on every call, so those three views are never held as fields. Passing null
 * to setVideo clears both texts and hands null to the thumbnail.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.PlacementAdView
import com.cylara.news.home.R
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.cylara.news.weather.forecast.CurrentConditionsView
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.cylara.news.weather.forecast.video.WeatherVideoAdapter
import com.google.android.material.tabs.TabLayout

/** Data binding of `res/layout/weather_forecast.xml`; its variable `video` fills the video card. */
class WeatherForecastBinding private constructor(
    private val rootView: LinearLayout,
    val locationsList: TabLayout,
    val locationBar: View,
    val currentConditions: CurrentConditionsView,
    val hourlyChart: NbcChartView,
    val bannerAd: PlacementAdView,
    val tenDayRecyclerView: RecyclerView,
    val txtMapRadarTitle: TextView,
    val mapsRadarRecyclerView: RecyclerView,
    val weatherVideoCard: ConstraintLayout,
    val boxAd: PlacementAdView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    /** The video card's title, thumbnail and length. */
    fun setVideo(value: WeatherVideoAdapter?) {
        // Each lookup searches the root's tree again on every call. If an id is missing from the
        // layout, setting text on the resulting null view throws.
        rootView.findViewById<TextView>(R.id.weatherVideoTitle).text = value?.title
        rootView.findViewById<TextView>(R.id.weatherVideoDuration).text = value?.duration
        rootView.findViewById<ThumbnailView>(R.id.weatherVideoThumbnail).setImageURI(value?.thumbnailUrl)
    }

    companion object {
        /**
         * The layout is inflated without attaching; it is added to a non-null parent only when
         * attachToParent is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherForecastBinding {
            val root = inflater.inflate(R.layout.weather_forecast, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments follow the constructor's parameter order, and the root must be a LinearLayout
         * or the cast throws.
         */
        fun bind(view: View): WeatherForecastBinding = WeatherForecastBinding(
            view as LinearLayout,
            view.findViewById(R.id.locationsList),
            view.findViewById(R.id.locationBar),
            view.findViewById(R.id.currentConditions),
            view.findViewById(R.id.hourlyChart),
            view.findViewById(R.id.bannerAd),
            view.findViewById(R.id.tenDayRecyclerView),
            view.findViewById(R.id.txtMapRadarTitle),
            view.findViewById(R.id.mapsRadarRecyclerView),
            view.findViewById(R.id.weather_video_card),
            view.findViewById(R.id.boxAd),
        )
    }
}
