package com.cylara.news.home

import com.nbcuni.telemundostation.telemundo39.R

/** Styleables that views read by index (attribute order as declared in res/values/attrs.xml). */
object HomeStyleables {
    val ThumbnailView: IntArray = R.styleable.ThumbnailView
    val NameValueView: IntArray = R.styleable.NameValueView
    val WeatherAlertsTabLayout: IntArray = R.styleable.WeatherAlertsTabLayout
}
