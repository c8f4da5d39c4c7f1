// Stand-in for MPAndroidChart's ValueFormatter (the library is not served here): turns chart and
// axis values into label text.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()

    open fun getAxisLabel(value: Float, axis: AxisBase): String = getFormattedValue(value)
}
