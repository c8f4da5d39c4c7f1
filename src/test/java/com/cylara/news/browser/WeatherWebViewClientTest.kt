/*
 * Decides, through shouldOverrideUrlLoading, which links the weather WebView keeps and which it
 * hands to another app. Links on the configured apiBaseUrl stay in place, and the third
 * constructor flag decides whether other links open outside. shadowOf(app).nextStartedActivity
 * shows whether an ACTION_VIEW activity was started.
 */
package com.cylara.news.browser

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.cylara.news.NewsApplication
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherWebViewClientTest {
    private val app = RuntimeEnvironment.getApplication() as NewsApplication
    /**
     * This changes the shared ConfigUtils singleton, so the app links below must match this host
     * and port.
     */
    private val config = app.get(ConfigUtils::class.java).apply { apiBaseUrl = "http://backend.test:8765/" }
    private val view = WebView(app)

    /**
     * A minimal request in which only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun appLinksLoadInPlaceOthersOpenOutside() {
        val client = WeatherWebViewClient(UrlHelper(), config, true)
        // The host is upper-case here and still counts as the app's own, so host matching ignores
        // case. false means the WebView loads the link itself and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, request("http://BACKEND.test:8765/weather/alerts/miami")))
        assertNull(shadowOf(app).nextStartedActivity)

        // true means the client handled the link by starting a view intent with the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://elsewhere.example/page")))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://elsewhere.example/page", intent.dataString)
    }

    @Test
    fun withoutOpeningOutsideEveryLinkLoadsInPlace() {
        // With the flag false, even an outside link stays in the WebView.
        assertFalse(WeatherWebViewClient(UrlHelper(), config, false)
            .shouldOverrideUrlLoading(view, request("https://elsewhere.example/page")))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
