/*
 * Animates a pulsing dot on a chart: drawDot paints a circle at the current radius and schedules
 * this runnable 100 ms later, whose run steps the radius up toward outerRadius or down to
 * innerRadius and invalidates the chart, so the next redraw that calls drawDot schedules another
 * step.
 */
package com.cylara.news.weather.forecast.hourly

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import com.github.mikephil.charting.charts.CombinedChart

class BreathingDotAnimator(
    private val chart: CombinedChart,
    private val paint: Paint,
    private val innerRadius: Float,
    private val outerRadius: Float
) : Runnable {

    private val handler by lazy { Handler(Looper.myLooper()!!) }

    private var radius = innerRadius
    /**
     * Keeps at most one step pending, however often drawDot runs.
     */
    private var posted = false
    private var phase = 0


    fun drawDot(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, radius, paint)
        if (!posted) {
            posted = true
            handler.postDelayed(this, 100)
        }
    }

    private fun grow() {
        radius += 1
        if (radius >= outerRadius) {
            radius = outerRadius
            phase = 1
        }
    }

    private fun shrink() {
        radius -= 2
        if (radius <= innerRadius) {
            radius = innerRadius
            phase = 0
        }
    }

    override fun run() {
        when (phase) {
            0 -> grow()
            1 -> shrink()
        }
        chart.invalidate()

        posted = false
    }
}
