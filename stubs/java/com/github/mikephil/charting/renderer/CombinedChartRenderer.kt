// Stand-in for MPAndroidChart's CombinedChartRenderer (the library is not served here): draws the
// chart's bar and line data sets in the chart's draw order as plain bars (a highlighted bar in its
// highlight colour) and lines, with their value labels and icons.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.ViewPortHandler

open class CombinedChartRenderer(
    @JvmField protected val mChart: CombinedChart,
    @JvmField protected val mAnimator: ChartAnimator,
    @JvmField protected val mViewPortHandler: ViewPortHandler
) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * This stub draws each set's value labels and icons together with its bars and lines, where
     * the library draws them in a separate value pass. Every set is mapped through the LEFT axis
     * transformer.
     */
    open fun drawData(c: Canvas) {
        val data = mChart.data ?: return
        val trans = mChart.getTransformer(YAxis.AxisDependency.LEFT)
        val density = mChart.resources.displayMetrics.density
        for (order in mChart.drawOrder) when (order) {
            CombinedChart.DrawOrder.BAR -> data.barData?.let { bars ->
                paint.style = Paint.Style.FILL
                for (set in bars.dataSets) for (e in set.entries) {
                    val pts = floatArrayOf(e.x - bars.barWidth / 2, e.y, e.x + bars.barWidth / 2, 0f)
                    trans.pointValuesToPixel(pts)
                    // A bar takes its set's highlight colour when any highlight has the same x,
                    // whatever that highlight's dataSetIndex. The library leaves highlighted bars
                    // to drawHighlighted.
                    paint.color = if (mChart.highlighted.any { it.x == e.x }) set.highLightColor else set.color
                    c.drawRect(pts[0], pts[1], pts[2], pts[3], paint)
                    drawValue(c, set, e, (pts[0] + pts[2]) / 2, pts[1], density)
                }
            }
            CombinedChart.DrawOrder.LINE -> data.lineData?.let { lines ->
                paint.style = Paint.Style.STROKE
                for (set in lines.dataSets) {
                    val pts = FloatArray(set.entries.size * 2)
                    set.entries.forEachIndexed { i, e -> pts[i * 2] = e.x; pts[i * 2 + 1] = e.y }
                    trans.pointValuesToPixel(pts)
                    paint.color = set.color
                    paint.strokeWidth = set.lineWidth * density
                    for (i in 2 until pts.size step 2) c.drawLine(pts[i - 2], pts[i - 1], pts[i], pts[i + 1], paint)
                    set.entries.forEachIndexed { i, e -> drawValue(c, set, e, pts[i * 2], pts[i * 2 + 1], density) }
                }
            }
        }
    }

    private fun drawValue(c: Canvas, set: DataSet<*>, e: Entry, x: Float, y: Float, density: Float) {
        set.valueFormatter?.let {
            valuePaint.color = set.valueTextColor
            valuePaint.textSize = set.valueTextSize * density
            valuePaint.typeface = set.valueTypeface
            val text = it.getFormattedValue(e.y)
            c.drawText(text, x - valuePaint.measureText(text) / 2, y - 4 * density, valuePaint)
        }
        val icon = e.icon ?: return
        if (!set.isDrawIconsEnabled) return
        val ix = (x + set.iconsOffset.x).toInt()
        val iy = (y + set.iconsOffset.y).toInt()
        icon.setBounds(ix - icon.intrinsicWidth / 2, iy - icon.intrinsicHeight / 2,
            ix + icon.intrinsicWidth / 2, iy + icon.intrinsicHeight / 2)
        icon.draw(c)
    }

    /** Draws the marks of the highlighted values; the bars show theirs in [drawData]. */
    open fun drawHighlighted(c: Canvas, indices: Array<Highlight>) {}
}
