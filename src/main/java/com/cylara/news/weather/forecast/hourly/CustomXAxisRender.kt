package com.cylara.news.weather.forecast.hourly

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.o
import com.github.mikephil.charting.utils.d
import com.github.mikephil.charting.utils.f
import com.github.mikephil.charting.utils.h
import com.github.mikephil.charting.utils.i
import com.nbcuni.telemundostation.telemundo39.R

class CustomXAxisRender(
    private val chart: CombinedChart,
    viewPortHandler: i,
    xAxis: XAxis,
    trans: f
) : o(viewPortHandler, xAxis, trans) {

    private val highlightedPaint by lazy {
        Paint(e).apply {
            color = chart.context.getColor(R.color.greyscale010)
        }
    }

    /**
     * Shifts the first and last labels inward and draws the first in highlightedPaint while the
     * chart has a highlight.
     */
    override fun g(canvas: Canvas, y: Float, anchor: d) {
        val labelRotationAngleDegrees: Float = h_2.P()
        val centeringEnabled: Boolean = h_2.y()

        // Pairs per entry; only even slots are filled, so entry index is i / 2 and odd slots stay
        // 0.
        val positions = FloatArray(h_2.n * 2)
        var i = 0
        while (i < positions.size) {
            if (centeringEnabled) positions[i] = h_2.m[(i/2)] else positions[i] = h_2.l[(i / 2)]
            i+=2
        }
        c_3.h(positions)
        i=0
        while (i < positions.size) {
            var x = positions[i]
            var tx = x
            if (a_4.A(tx)) {
                // Label text always comes from h_2.l, even when the position came from h_2.m.
                val label = h_2.x().a(h_2.l[(i / 2)], h_2)
                if (h_2.R()) {
                    // Needs more than one entry. E.g. width 60 at tx 500 with a_4.m() 520: 560 >
                    // 520, so tx becomes 470.
                    if (i / 2 == h_2.n - 1 && h_2.n > 1) {
                        val width = h.d(e, label).toFloat()
                        if (width > a_4.F() * 2 && tx + width > a_4.m()) tx -= width / 2
                    } else if (i == 0) {
                        val width = h.d(e, label).toFloat()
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
        anchor: d,
        i: Int,
        labelRotationAngleDegrees: Float
    ) {
        // Paint(e) copies e when highlightedPaint is first used, so later changes to e never reach
        // it.
        val paint = if (i == 0) {
            if (chart.highlighted.isNotEmpty()) {
                highlightedPaint
            } else {
                e
            }
        } else {
            e
        }
        h.g(canvas, label, tx, y, paint, anchor, labelRotationAngleDegrees)
    }
}
