package com.cylara.news.browser

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView

/** The forecast sheet's web view, showing the weather-alert and school-closing pages. */
class ForecastWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /** Drops the page and history left from an earlier use. */
    fun reset() {
        stopLoading()
        clearHistory()
        loadUrl("about:blank")
    }

    /** Pages run scripts; their ads also need third-party cookies, allowed only with [isAdsEnabled]. */
    @SuppressLint("SetJavaScriptEnabled")
    fun configure(isAdsEnabled: Boolean) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, isAdsEnabled)
    }
}
