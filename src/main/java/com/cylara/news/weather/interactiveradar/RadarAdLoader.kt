package com.cylara.news.weather.interactiveradar

import android.view.ViewGroup
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.stubs.ads.AdNetwork

/** Loads the radar ad into its container through the ad network; a failed request is reported to the listener. */
class RadarAdLoader {
    private var container: ViewGroup? = null
    private var onAdFailed: (() -> Unit)? = null

    fun setOnAdFailedListener(listener: () -> Unit) {
        onAdFailed = listener
    }

    fun loadAd(container: ViewGroup, adConfig: AdConfig) {
        this.container = container
        AdNetwork.load(container.context, adConfig.adUnit, onLoaded = { ad ->
            if (this.container === container) {
                container.removeAllViews()
                container.addView(ad)
            }
        }, onFailed = { if (this.container === container) onAdFailed?.invoke() })
    }

    /** Empties the container and forgets it and the listener (the screen's view is going away). */
    fun destroy() {
        container?.removeAllViews()
        container = null
        onAdFailed = null
    }
}
