/*
 * Binds a header view that is already inflated. There is no inflate here, so the header is reached
 * only by passing the included view from its parent layout to bind.
 */
package com.cylara.news.home.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/weather_header.xml` (included in fragment_weather). */
class WeatherHeaderBinding private constructor(
    private val rootView: LinearLayout,
    val locations: TextView,
    val currentLocation: View,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun bind(view: View): WeatherHeaderBinding = WeatherHeaderBinding(
            view as LinearLayout, view.findViewById(R.id.locations), view.findViewById(R.id.currentLocation),
        )
    }
}
