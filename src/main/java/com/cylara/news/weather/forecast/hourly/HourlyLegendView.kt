package com.cylara.news.weather.forecast.hourly

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView

/**
 * A legend entry of the hourly chart: its text after a swatch drawn as a line (chartType 0) or a
 * bar (chartType 1) in the series' normal colour, or its selected colour while the view is selected.
 */
class HourlyLegendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    var chartType = 0
        set(value) { field = value; updateSwatch() }
    var normalColor = 0
        set(value) { field = value; updateSwatch() }
    var selectedColor = 0
        set(value) { field = value; updateSwatch() }

    private fun updateSwatch() {
        val density = resources.displayMetrics.density
        val swatch = GradientDrawable().apply {
            setColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(selectedColor, normalColor)
                )
            )
            setSize((12 * density).toInt(), ((if (chartType == 0) 2 else 10) * density).toInt())
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(swatch, null, null, null)
    }
}
