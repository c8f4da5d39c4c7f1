// Stand-in for MPAndroidChart's components (ComponentBase, AxisBase, XAxis, YAxis, Description,
// Legend; the library is not served here): they keep the settings the chart and its renderers read.
package com.github.mikephil.charting.components

import android.graphics.Typeface
import com.github.mikephil.charting.formatter.ValueFormatter

abstract class ComponentBase {
    private var mEnabled = true
    private var mTextSize = 10f
    private var mTextColor = 0xFF000000.toInt()
    private var mTypeface: Typeface? = null

    val isEnabled get() = mEnabled
    val textSize get() = mTextSize
    val textColor get() = mTextColor
    val typeface get() = mTypeface

    fun setEnabled(enabled: Boolean) { mEnabled = enabled }
    fun setTextSize(size: Float) { mTextSize = size }
    fun setTextColor(color: Int) { mTextColor = color }
    fun setTypeface(tf: Typeface?) { mTypeface = tf }
}

class Description : ComponentBase()

class Legend : ComponentBase()

abstract class AxisBase : ComponentBase() {
    /** The values of the labels in view, set by the axis renderer before it draws them. */
    @JvmField var mEntries = FloatArray(0)
    @JvmField var mCenteredEntries = FloatArray(0)
    @JvmField var mEntryCount = 0

    private var mDrawLabels = true
    private var mAxisMinimum = 0f
    private var mAxisMaximum = 0f
    private var mValueFormatter: ValueFormatter = object : ValueFormatter() {}

    val isDrawLabelsEnabled get() = mDrawLabels
    val axisMinimum get() = mAxisMinimum
    val axisMaximum get() = mAxisMaximum
    val valueFormatter get() = mValueFormatter
    val labelRotationAngle = 0f
    val isCenterAxisLabelsEnabled = false

    /** This stand-in draws no grid or axis lines, so these two settings change nothing. */
    fun setDrawGridLines(enabled: Boolean) {}
    fun setDrawAxisLine(enabled: Boolean) {}
    fun setDrawLabels(enabled: Boolean) { mDrawLabels = enabled }
    /** Labels are placed on whole values; a granularity of 1 is the only one this stand-in draws. */
    fun setGranularity(granularity: Float) {}
    fun setAxisMinimum(min: Float) { mAxisMinimum = min }
    fun setAxisMaximum(max: Float) { mAxisMaximum = max }
    fun setValueFormatter(f: ValueFormatter) { mValueFormatter = f }
}

class XAxis : AxisBase() {
    /** Labels are drawn above the content (TOP) in this stand-in. */
    enum class XAxisPosition { TOP }

    val isAvoidFirstLastClippingEnabled = false

    fun setPosition(pos: XAxisPosition) {}
}

class YAxis : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }

    private var mSpaceTop = 10f

    /** Room above the highest value, in percent of the value range. */
    val spaceTop get() = mSpaceTop

    fun setSpaceTop(percent: Float) { mSpaceTop = percent }
}
