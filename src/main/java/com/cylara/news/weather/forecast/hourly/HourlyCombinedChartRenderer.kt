/*
 * Replaces the combined renderer's highlight drawing. For each distinct highlighted x value, it
 * finds the matching entries in every line data set and converts each one to pixels through the
 * left axis transformer. BreathingDotAnimator then draws a dot there in the set's colour. The dot
 * and its Paint are created once and reused for every point; only the colour changes per set.
 */
package com.cylara.news.weather.forecast.hourly

import android.graphics.Canvas
import android.graphics.Paint
import com.cylara.news.core.extensions.dpToPx
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Draws the hourly chart and marks the highlighted hour's point on each line with a breathing dot. */
class HourlyCombinedChartRenderer(
    chart: CombinedChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : CombinedChartRenderer(chart, animator, viewPortHandler) {

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = BreathingDotAnimator(chart, dotPaint, 4.dpToPx().toFloat(), 8.dpToPx().toFloat())

    override fun drawHighlighted(c: Canvas, indices: Array<Highlight>) {
        // Without line data nothing is marked, so a chart with only bar data draws no dot.
        val lines = mChart.lineData ?: return
        val trans = mChart.getTransformer(YAxis.AxisDependency.LEFT)
        // Several highlights can share one x value, so the values are deduplicated; otherwise the
        // same points would be drawn again.
        for (x in indices.map { it.x }.distinct()) for (set in lines.dataSets) {
            for (entry in set.getEntriesForXValue(x)) {
                val point = floatArrayOf(entry.x, entry.y)
                // Converts the point in place from values to pixels. Every set is mapped with the
                // left axis transformer.
                trans.pointValuesToPixel(point)
                dotPaint.color = set.color
                dot.drawDot(c, point[0], point[1])
            }
        }
    }
}
