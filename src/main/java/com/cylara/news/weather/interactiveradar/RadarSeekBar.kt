/*
 * Draws two things over the standard seek bar: a small dot at the frame marked as now, and the
 * indicator text at the thumb's progress. Both are placed by mapping a frame index onto the track
 * between the paddings, so nowIndex and progress share the scale of max. Changing either the text
 * or the now index invalidates the view so it redraws.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/** The timeline's seek bar: one step per frame, a tick at the now frame and the frame's time above the thumb. */
class RadarSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {
    var indicatorText: String = ""
        set(value) {
            field = value
            invalidate()
        }
    private var nowIndex = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setNowIndex(index: Int) {
        nowIndex = index
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val track = width - paddingLeft - paddingRight
        // Maps index 0 to the left padding and max to the track's right end. For example, a 300 px
        // track with max 10 puts index 5 at paddingLeft + 150. coerceAtLeast(1) avoids dividing by
        // zero when max is 0.
        fun x(index: Int) = paddingLeft + track * index / max.coerceAtLeast(1).toFloat()
        // The dot's radius is a quarter of the text size, centred vertically; the text's baseline
        // sits one text size below the top.
        canvas.drawCircle(x(nowIndex), height / 2f, paint.textSize / 4, paint)
        canvas.drawText(indicatorText, x(progress), paint.textSize, paint)
    }
}
