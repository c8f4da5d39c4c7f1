// Stand-in for MPAndroidChart's CombinedChart (the library is not served here): keeps the data,
// axes, highlights and visible x range set on it; on draw it maps values to pixels linearly over the
// visible range, lets its renderer draw the data and the highlights and its x-axis renderer the
// labels; a horizontal drag moves the visible range and reports it to the gesture listener.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.max
import kotlin.math.min

class CombinedChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    enum class DrawOrder { BAR, LINE }

    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val description = Description()
    val legend = Legend()
    val animator = ChartAnimator()
    val viewPortHandler = ViewPortHandler()
    private val transformer = Transformer(viewPortHandler)
    private var xAxisRenderer = XAxisRenderer(viewPortHandler, xAxis, transformer)

    var drawOrder = arrayOf(DrawOrder.BAR, DrawOrder.LINE)
    var renderer = CombinedChartRenderer(this, animator, viewPortHandler)
    var onChartGestureListener: OnChartGestureListener? = null

    private var mData: CombinedData? = null
    private var mHighlighted = emptyArray<Highlight>()
    private var extraTopOffset = 0f
    private var extraBottomOffset = 0f
    private var visibleXRangeMaximum = Float.MAX_VALUE
    /** Left edge of the view in x values; null shows the start of the axis. */
    private var visibleLeft: Float? = null
    private var lastTouchX = 0f

    val data get() = mData
    val lineData get() = mData?.lineData
    val highlighted get() = mHighlighted
    private val visibleXRange get() = min(visibleXRangeMaximum, xAxis.axisMaximum - xAxis.axisMinimum)
    val lowestVisibleX: Float
        get() = (visibleLeft ?: xAxis.axisMinimum)
            .coerceIn(xAxis.axisMinimum, max(xAxis.axisMinimum, xAxis.axisMaximum - visibleXRange))

    fun setHardwareAccelerationEnabled(enabled: Boolean) =
        setLayerType(if (enabled) LAYER_TYPE_HARDWARE else LAYER_TYPE_SOFTWARE, null)

    /** This stand-in draws no grid background and neither taps nor pinches change the chart. */
    fun setDrawGridBackground(enabled: Boolean) {}
    fun setHighlightPerTapEnabled(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}
    fun setScaleEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}

    fun getAxis(axis: YAxis.AxisDependency) = if (axis == YAxis.AxisDependency.LEFT) axisLeft else axisRight

    /** Every data set is plotted against the one value range, so both sides share a transformer. */
    fun getTransformer(which: YAxis.AxisDependency) = transformer

    /**
     * This stub only stores the data and redraws, whereas the library's setData also recomputes
     * the axis minimum and maximum from the data.
     */
    fun setData(data: CombinedData?) {
        mData = data
        invalidate()
    }

    fun clear() {
        mData = null
        mHighlighted = emptyArray()
        invalidate()
    }

    /**
     * The library resets zoom and translation and then redraws. This stub only forgets the drag
     * position: it keeps the visible range maximum and does not invalidate.
     */
    fun fitScreen() {
        visibleLeft = null
    }

    fun setExtraTopOffset(offset: Float) { extraTopOffset = offset }
    fun setExtraBottomOffset(offset: Float) { extraBottomOffset = offset }
    fun setXAxisRenderer(renderer: XAxisRenderer) { xAxisRenderer = renderer }
    fun setVisibleXRangeMaximum(maxXRange: Float) { visibleXRangeMaximum = maxXRange }

    fun highlightValues(highs: Array<Highlight>?) {
        mHighlighted = highs ?: emptyArray()
        invalidate()
    }

    private fun prepare() {
        val density = resources.displayMetrics.density
        viewPortHandler.setChartDimens(
            width.toFloat(), height.toFloat(),
            (extraTopOffset + xAxis.textSize * 2) * density, extraBottomOffset * density
        )
        val data = mData ?: return
        val yMin = min(0f, data.yMin)
        val yRange = max(data.yMax - yMin, 1f) * (1 + axisLeft.spaceTop / 100)
        transformer.prepareMatrixValuePx(lowestVisibleX, visibleXRange, yRange, yMin)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = prepare()

    override fun onDraw(canvas: Canvas) {
        if (mData == null) return
        prepare()
        renderer.drawData(canvas)
        renderer.drawHighlighted(canvas, mHighlighted)
        xAxisRenderer.renderAxisLabels(canvas, lowestVisibleX, lowestVisibleX + visibleXRange)
    }

    override fun onTouchEvent(me: MotionEvent): Boolean {
        when (me.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = me.x
                onChartGestureListener?.onChartGestureStart(me, ChartGesture.NONE)
            }
            MotionEvent.ACTION_MOVE -> {
                val dX = me.x - lastTouchX
                lastTouchX = me.x
                if (viewPortHandler.contentWidth() > 0f) {
                    visibleLeft = lowestVisibleX - dX * visibleXRange / viewPortHandler.contentWidth()
                    visibleLeft = lowestVisibleX
                }
                invalidate()
                onChartGestureListener?.onChartTranslate(me, dX, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                onChartGestureListener?.onChartGestureEnd(me, ChartGesture.DRAG)
        }
        return true
    }
}
