/*
 * Binds the weather screen's map, radar and forecast views for both orientations: bind looks up
 * the motion layout, map, callout, buttons, legend, layer list, timeline, ad container and two
 * fragment containers, and the header include gets its own binding. Every lookup starts at the
 * root, and findViewById also checks the root's own id, so in landscape, where the MotionLayout is
 * the root, weather is the root itself.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.weather.interactiveradar.RadarTimeLineView
import com.wsi.mapsdk.map.WSIMapView

/**
 * View binding of `res/layout/fragment_weather.xml`: portrait (a CoordinatorLayout with the two
 * sheets) and landscape (`layout-land`, the MotionLayout [weather] is the root).
 */
class FragmentWeatherBinding private constructor(
    private val rootView: View,
    val weather: MotionLayout,
    val mapView: WSIMapView,
    val geoCallOut: ViewGroup,
    val weatherHeader: WeatherHeaderBinding,
    val fullScreen: ImageView,
    val infoButton: View,
    val radarLegend: ImageView,
    val layerRecyclerView: RecyclerView,
    val radarTimeLine: RadarTimeLineView,
    val radarAdContainer: ViewGroup,
    val weatherForecast: FragmentContainerView,
    val fragmentContainer: FragmentContainerView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates detached, adds the root to parent only on request, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentWeatherBinding {
            val root = inflater.inflate(R.layout.fragment_weather, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments must stay in constructor order; swapping two views of the same type, such as
         * the two FragmentContainerViews, would still compile but bind the wrong view.
         */
        fun bind(view: View): FragmentWeatherBinding = FragmentWeatherBinding(
            view, view.findViewById(R.id.weather), view.findViewById(R.id.mapView), view.findViewById(R.id.geoCallOut),
            WeatherHeaderBinding.bind(view.findViewById(R.id.weatherHeader)), view.findViewById(R.id.fullScreen),
            view.findViewById(R.id.info_button), view.findViewById(R.id.radarLegend),
            view.findViewById(R.id.layerRecyclerView), view.findViewById(R.id.radarTimeLine),
            view.findViewById(R.id.radarAdContainer), view.findViewById(R.id.weatherForecast),
            view.findViewById(R.id.fragmentContainer),
        )
    }
}
