package com.cylara.news.weather.forecast.hourly

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cylara.news.newsApplication

/** Base of the hourly chart view: a frame whose `@Inject` fields are filled on construction. */
open class NbcChartViewBase(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        context.newsApplication.inject(this)
    }
}
