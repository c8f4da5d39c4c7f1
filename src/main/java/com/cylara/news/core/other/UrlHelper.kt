package com.cylara.news.core.other

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import timber.log.Timber

/** Tells the app's own links from others and opens the others outside the app. */
class UrlHelper {
    /** True when [url] is on the host of [baseUrl], the app's backend. */
    fun isAppUrl(url: Uri, baseUrl: String): Boolean =
        url.host != null && url.host.equals(Uri.parse(baseUrl).host, ignoreCase = true)

    /** Hands [url] to whichever app views it; false when none can. */
    fun openOutside(context: Context, url: Uri): Boolean = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        Timber.w(e, "No app opens %s", url)
        false
    }
}
