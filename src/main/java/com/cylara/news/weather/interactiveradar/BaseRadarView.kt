package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.util.AttributeSet
import com.cylara.news.newsApplication
import com.google.android.material.card.MaterialCardView

/** A card on the radar screen; its `@Inject` fields are filled from the app's singletons on construction. */
open class BaseRadarView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    MaterialCardView(context, attrs, defStyleAttr) {
    init {
        context.newsApplication.inject(this)
    }
}
