// Stand-in for MPAndroidChart's ChartTouchListener (the library is not served here): only the
// gesture kinds reported to OnChartGestureListener.
package com.github.mikephil.charting.listener

abstract class ChartTouchListener {
    enum class ChartGesture { NONE, DRAG }
}
