package com.cylara.news.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cylara.news.network.model.Forecast
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.stubs.ads.AdNetwork

/** An ad slot: requests the ad of an [AdConfig] from the ad network and shows it, or hides when none comes. */
open class NbcAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    interface AdListener {
        fun onAdLoaded(adView: NbcAdView)
        fun onAdFailed(adView: NbcAdView)
    }

    private var adListener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    /** Requests the ad shown beside the [forecast] (the stand-in network has no targeting to pass it to). */
    fun loadAd(adConfig: AdConfig, forecast: Forecast) = request(adConfig)

    protected fun request(adConfig: AdConfig) {
        AdNetwork.load(context, adConfig.adUnit, onLoaded = { ad ->
            removeAllViews()
            addView(ad)
            visibility = View.VISIBLE
            adListener?.onAdLoaded(this)
        }, onFailed = {
            removeAllViews()
            visibility = View.GONE
            adListener?.onAdFailed(this)
        })
    }
}

/** The forecast's banner and box ad slots: given their [AdConfig] first, then loaded. */
class PlacementAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NbcAdView(context, attrs, defStyleAttr) {
    private var adConfig: AdConfig? = null

    fun setAdConfig(config: AdConfig) {
        adConfig = config
    }

    /** Requests the configured ad; without a config the slot stays hidden. */
    fun loadAd() {
        adConfig?.let { request(it) } ?: run { visibility = View.GONE }
    }
}
