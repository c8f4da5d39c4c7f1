/*
 * Binds the alerts tab's ConstraintLayout. bind finds the toolbar, the two alert texts and the
 * views that draw the background and dividers once, and keeps them as fields. The background and
 * dividers are typed only as View, so changing their widget type in the layout needs no change
 * here.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.ui.view.BrandToolbar
import com.cylara.news.home.R

/** View binding of `res/layout/weather_alerts_tab.xml`. */
class WeatherAlertsTabBinding private constructor(
    private val rootView: ConstraintLayout,
    val toolbar: BrandToolbar,
    val weatherAlerts: TextView,
    val schoolClosingAlerts: TextView,
    val verticalDivider: View,
    val horizontalDivider: View,
    val alertsBackground: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherAlertsTabBinding {
            val root = inflater.inflate(R.layout.weather_alerts_tab, parent, false)
            // A null parent leaves the inflated root detached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View): WeatherAlertsTabBinding = WeatherAlertsTabBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.weatherAlerts),
            view.findViewById(R.id.schoolClosingAlerts),
            view.findViewById(R.id.vertical_divider),
            view.findViewById(R.id.horizontal_divider),
            view.findViewById(R.id.alerts_background),
        )
    }
}
