package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cylara.news.newsApplication

/** A forecast section: a frame its layout is inflated into, with its `@Inject` fields filled on construction. */
open class BaseWeatherView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        context.newsApplication.inject(this)
    }
}
