/*
 * Draws x-axis labels for a combined chart much as the base renderer does, but with its own edge
 * handling and a highlight color for the first label. drawLabels maps axis entry values to pixel
 * positions, skips positions outside the viewport, nudges the first and last labels inward when
 * clipping avoidance is on, and hands each label to drawLabel, which picks the paint from whether
 * the chart currently has highlights.
 */
package com.cylara.news.weather.forecast.hourly

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.nbcuni.telemundostation.telemundo39.R

class CustomXAxisRender(
    private val chart: CombinedChart,
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    private val highlightedPaint by lazy {
        Paint(mAxisLabelPaint).apply {
            color = chart.context.getColor(R.color.greyscale010)
        }
    }

    override fun drawLabels(canvas: Canvas, y: Float, anchor: MPPointF) {
        val labelRotationAngleDegrees: Float = mXAxis.labelRotationAngle
        val centeringEnabled: Boolean = mXAxis.isCenterAxisLabelsEnabled

        // Holds x,y pairs for the transformer; only the even slots get entry values, and the odd y
        // slots stay zero since only x is read back.
        val positions = FloatArray(mXAxis.mEntryCount * 2)
        var i = 0
        while (i < positions.size) {
            if (centeringEnabled) positions[i] = mXAxis.mCenteredEntries[(i/2)] else positions[i] = mXAxis.mEntries[(i / 2)]
            i+=2
        }
        mTrans.pointValuesToPixel(positions)
        i=0
        while (i < positions.size) {
            var tx = positions[i]
            if (mViewPortHandler.isInBoundsX(tx)) {
                // Label text always comes from mEntries, even when the position came from mCenteredEntries.
                val label = mXAxis.valueFormatter.getAxisLabel(mXAxis.mEntries[(i / 2)], mXAxis)
                if (mXAxis.isAvoidFirstLastClippingEnabled) {
                    // Needs more than one entry. E.g. width 60 at tx 500 with chartWidth 520: 560 >
                    // 520, so tx becomes 470.
                    if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                        val width = Utils.calcTextWidth(mAxisLabelPaint, label).toFloat()
                        // The last label moves left only when it is wider than twice the right
                        // offset and would also run past the chart width.
                        if (width > mViewPortHandler.offsetRight() * 2 && tx + width > mViewPortHandler.chartWidth) tx -= width / 2
                    } else if (i == 0) {
                        val width = Utils.calcTextWidth(mAxisLabelPaint, label).toFloat()
                        // The first label moves right by half its width, e.g. width 40 at tx 0
                        // draws at 20.
                        tx += width / 2
                    }
                }
                drawLabel(canvas, label, tx, y, anchor, i, labelRotationAngleDegrees)
            }
            i+=2
        }
    }

    private fun drawLabel(
        canvas: Canvas,
        label: String,
        tx: Float,
        y: Float,
        anchor: MPPointF,
        i: Int,
        labelRotationAngleDegrees: Float
    ) {
        // Paint(mAxisLabelPaint) copies mAxisLabelPaint when highlightedPaint is first used, so later changes to it never reach
        // it.
        val paint = if (i == 0) {
            // Only the first label (i == 0) switches to highlightedPaint, and only while the chart
            // holds at least one highlight.
            if (chart.highlighted.isNotEmpty()) {
                highlightedPaint
            } else {
                mAxisLabelPaint
            }
        } else {
            mAxisLabelPaint
        }
        Utils.drawXAxisValue(canvas, label, tx, y, paint, anchor, labelRotationAngleDegrees)
    }
}
