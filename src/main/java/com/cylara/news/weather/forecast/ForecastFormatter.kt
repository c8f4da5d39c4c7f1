package com.cylara.news.weather.forecast

import com.cylara.news.core.extensions.formatNumber

object ForecastFormatter {
    /** A chance of precipitation in percent as "40%"; null without a value. */
    fun formatPrecipitation(value: Float?): CharSequence? = value?.let { "${it.formatNumber()}%" }
}
