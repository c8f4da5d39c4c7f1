package com.cylara.news.weather.forecast

import android.view.View
import android.view.ViewTreeObserver
import com.cylara.news.core.ui.view.NbcAdView

/**
 * Once the loaded ad has been laid out, shows it when it has a size (hides it otherwise), lays out
 * [owner] again for the new height and stops listening.
 */
class AdLayoutListener(private val adView: NbcAdView, private val owner: CurrentConditionsView) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        adView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        adView.visibility = if (adView.childCount > 0) View.VISIBLE else View.GONE
        owner.requestLayout()
    }
}
