// Stand-in for MPAndroidChart's data classes (Entry, BarEntry, DataSet, LineDataSet, BarDataSet,
// ChartData, LineData, BarData, CombinedData; the library is not served here): they hold the
// values and the drawing settings the renderers read.
package com.github.mikephil.charting.data

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.MPPointF

open class Entry(val x: Float, val y: Float, var icon: Drawable? = null, val data: Any? = null)

class BarEntry(x: Float, y: Float, icon: Drawable? = null, data: Any? = null) : Entry(x, y, icon, data)

abstract class DataSet<E : Entry>(val entries: List<E>, val label: String) {
    private var mColor = 0xFF000000.toInt()
    private var mValueTextColor = 0xFF000000.toInt()
    private var mValueTextSize = 10f
    private var mValueTypeface: Typeface? = null
    private var mValueFormatter: ValueFormatter? = null
    private var mDrawIcons = true
    private var mIconsOffset = MPPointF(0f, 0f)

    val color get() = mColor
    val valueTextColor get() = mValueTextColor
    val valueTextSize get() = mValueTextSize
    val valueTypeface get() = mValueTypeface
    /**
     * This getter stays null until setValueFormatter is called, and the stub renderer then draws
     * no value labels for the set. The library's getter instead hands back a default formatter
     * when none was set.
     */
    val valueFormatter get() = mValueFormatter
    val isDrawIconsEnabled get() = mDrawIcons
    val iconsOffset get() = mIconsOffset
    val xMax get() = entries.maxOfOrNull { it.x } ?: 0f
    val yMin get() = entries.minOfOrNull { it.y } ?: 0f
    val yMax get() = entries.maxOfOrNull { it.y } ?: 0f

    fun setColor(color: Int) { mColor = color }
    fun setValueTextColor(color: Int) { mValueTextColor = color }
    fun setValueTextSize(size: Float) { mValueTextSize = size }
    fun setValueTypeface(tf: Typeface?) { mValueTypeface = tf }
    fun setValueFormatter(f: ValueFormatter) { mValueFormatter = f }
    fun setDrawIcons(enabled: Boolean) { mDrawIcons = enabled }
    fun setIconsOffset(offset: MPPointF) { mIconsOffset = offset }
    /** Every set is plotted against the one value range of this stand-in, so the side is not kept. */
    fun setAxisDependency(dependency: YAxis.AxisDependency) {}

    fun getEntryForIndex(index: Int): E = entries[index]
    fun getEntriesForXValue(xValue: Float): List<E> = entries.filter { it.x == xValue }
}

class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label) {
    private var mLineWidth = 1f

    val lineWidth get() = mLineWidth

    fun setLineWidth(width: Float) { mLineWidth = width }
    /** This stand-in draws plain lines without circles at the values. */
    fun setDrawCircles(enabled: Boolean) {}
}

class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label) {
    private var mHighLightColor = 0xFF000000.toInt()

    /** The colour of a highlighted bar. */
    val highLightColor get() = mHighLightColor

    fun setHighLightColor(color: Int) { mHighLightColor = color }
}

open class ChartData<T : DataSet<out Entry>>(vararg sets: T) {
    val dataSets: List<T> = sets.toList()
    val xMax get() = dataSets.maxOfOrNull { it.xMax } ?: 0f
}

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(*sets)

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(*sets) {
    private var mBarWidth = 0.85f

    val barWidth get() = mBarWidth

    fun setBarWidth(width: Float) { mBarWidth = width }
}

class CombinedData {
    private var mLineData: LineData? = null
    private var mBarData: BarData? = null

    val lineData get() = mLineData
    val barData get() = mBarData
    val allData: List<ChartData<out DataSet<out Entry>>> get() = listOfNotNull(mLineData, mBarData)
    val xMax get() = allData.maxOfOrNull { it.xMax } ?: 0f
    val yMin get() = allData.flatMap { it.dataSets }.minOfOrNull { it.yMin } ?: 0f
    val yMax get() = allData.flatMap { it.dataSets }.maxOfOrNull { it.yMax } ?: 0f

    fun setData(data: LineData) { mLineData = data }
    fun setData(data: BarData) { mBarData = data }
}
