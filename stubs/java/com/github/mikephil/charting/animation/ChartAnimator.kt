// Stand-in for MPAndroidChart's ChartAnimator (the library is not served here): the chart's
// animation phases; this stand-in does not animate, so the data is always drawn in full.
package com.github.mikephil.charting.animation

class ChartAnimator
