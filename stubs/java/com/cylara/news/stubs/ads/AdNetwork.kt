/*
 * Stand-in for the ad network's SDK (ad serving can't be had here). It fills a request that names
 * an ad unit with a plain placeholder view, and fails one without, answering on the main thread.
 */
package com.cylara.news.stubs.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

object AdNetwork {
    /** Requests an ad for [adUnit]: [onLoaded] gets its view, or [onFailed] is called when there is no unit. */
    fun load(context: Context, adUnit: String?, onLoaded: (View) -> Unit, onFailed: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (adUnit.isNullOrEmpty()) {
                onFailed()
            } else {
                onLoaded(TextView(context).apply {
                    text = "Ad"
                    gravity = Gravity.CENTER
                    setTextColor(Color.BLACK)
                    setBackgroundColor(Color.LTGRAY)
                    minHeight = (50 * resources.displayMetrics.density).toInt()
                    contentDescription = adUnit
                })
            }
        }
    }
}
