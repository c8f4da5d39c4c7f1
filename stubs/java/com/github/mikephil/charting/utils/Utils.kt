// Stand-in for MPAndroidChart's utils (MPPointF, ViewPortHandler, Transformer, Utils; the library
// is not served here): the chart's content area, the linear mapping of values to pixels over the
// visible range, and text helpers.
package com.github.mikephil.charting.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

class MPPointF(@JvmField var x: Float, @JvmField var y: Float)

/** The chart's size and its content rectangle (the chart less its offsets). */
class ViewPortHandler {
    private val content = RectF()
    val chartWidth get() = content.right + offsetRight()
    private var mOffsetRight = 0f

    fun setChartDimens(width: Float, height: Float, offsetTop: Float, offsetBottom: Float) {
        content.set(0f, offsetTop, width, height - offsetBottom)
    }

    fun contentLeft() = content.left
    fun contentTop() = content.top
    fun contentBottom() = content.bottom
    fun contentWidth() = content.width()
    fun contentHeight() = content.height()
    fun offsetRight() = mOffsetRight
    fun isInBoundsX(x: Float) = x + 1 >= content.left && x - 1 <= content.right
}

/** Maps values to pixels: x linearly over the visible range, y over the value range, upwards. */
class Transformer(private val viewPortHandler: ViewPortHandler) {
    private var xMin = 0f
    private var xRange = 1f
    private var yMin = 0f
    private var yRange = 1f

    fun prepareMatrixValuePx(xChartMin: Float, deltaX: Float, deltaY: Float, yChartMin: Float) {
        xMin = xChartMin
        xRange = if (deltaX > 0f) deltaX else 1f
        yMin = yChartMin
        yRange = if (deltaY > 0f) deltaY else 1f
    }

    /** Turns each (x, y) pair of [pts] into pixels, in place. */
    fun pointValuesToPixel(pts: FloatArray) {
        for (i in 0 until pts.size - 1 step 2) {
            pts[i] = viewPortHandler.contentLeft() + (pts[i] - xMin) / xRange * viewPortHandler.contentWidth()
            pts[i + 1] = viewPortHandler.contentBottom() - (pts[i + 1] - yMin) / yRange * viewPortHandler.contentHeight()
        }
    }
}

object Utils {
    fun calcTextWidth(paint: Paint, demoText: String): Int = paint.measureText(demoText).toInt()

    /** Draws [text] at (x, y) with [anchor] as the fraction of its width left of x. */
    fun drawXAxisValue(c: Canvas, text: String, x: Float, y: Float, paint: Paint, anchor: MPPointF, angleDegrees: Float) {
        c.drawText(text, x - calcTextWidth(paint, text) * anchor.x, y, paint)
    }
}
