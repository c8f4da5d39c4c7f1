package com.cylara.news.browser

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper

/**
 * Loads the app's own pages (the backend's host) in the web view; with [openOthersOutside],
 * every other link is opened outside the app instead.
 */
class WeatherWebViewClient(
    private val urlHelper: UrlHelper,
    private val configUtils: ConfigUtils,
    private val openOthersOutside: Boolean,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        openOthersOutside && !urlHelper.isAppUrl(request.url, configUtils.apiBaseUrl) &&
            urlHelper.openOutside(view.context, request.url)
}
