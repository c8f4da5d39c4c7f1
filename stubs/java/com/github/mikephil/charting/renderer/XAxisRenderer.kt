// Stand-in for MPAndroidChart's XAxisRenderer (the library is not served here): puts a label on
// every whole x value in view and draws the labels above the content through drawLabels, which a
// subclass may replace.
package com.github.mikephil.charting.renderer

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil
import kotlin.math.floor

open class XAxisRenderer(
    @JvmField protected val mViewPortHandler: ViewPortHandler,
    @JvmField protected val mXAxis: XAxis,
    @JvmField protected val mTrans: Transformer
) {
    @JvmField protected val mAxisLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Draws the labels of the whole values from [min] to [max] (the visible range). */
    fun renderAxisLabels(c: Canvas, min: Float, max: Float) {
        if (!mXAxis.isEnabled || !mXAxis.isDrawLabelsEnabled) return
        val first = ceil(min).toInt()
        val count = (floor(max).toInt() - first + 1).coerceAtLeast(0)
        mXAxis.mEntries = FloatArray(count) { (first + it).toFloat() }
        mXAxis.mCenteredEntries = mXAxis.mEntries
        mXAxis.mEntryCount = count
        mAxisLabelPaint.textSize = mXAxis.textSize * Resources.getSystem().displayMetrics.density
        mAxisLabelPaint.color = mXAxis.textColor
        mAxisLabelPaint.typeface = mXAxis.typeface
        drawLabels(c, mViewPortHandler.contentTop() - mAxisLabelPaint.textSize / 2, MPPointF(0.5f, 1f))
    }

    protected open fun drawLabels(c: Canvas, pos: Float, anchor: MPPointF) {
        val positions = FloatArray(mXAxis.mEntryCount * 2)
        for (i in 0 until mXAxis.mEntryCount) positions[i * 2] = mXAxis.mEntries[i]
        mTrans.pointValuesToPixel(positions)
        for (i in 0 until mXAxis.mEntryCount) {
            val label = mXAxis.valueFormatter.getAxisLabel(mXAxis.mEntries[i], mXAxis)
            Utils.drawXAxisValue(c, label, positions[i * 2], pos, mAxisLabelPaint, anchor, 0f)
        }
    }
}
