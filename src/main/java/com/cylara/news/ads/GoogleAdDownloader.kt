package com.cylara.news.ads

import com.cylara.news.stubs.ads.AdNetwork
import timber.log.Timber

/** Requests the ad of a row from the ad network and hands its view to the row. */
class GoogleAdDownloader {
    fun load(item: AdTemplateItem) {
        AdNetwork.load(item.context, item.adConfig.adUnit, { item.adView.value = it }) {
            Timber.w("No ad for %s", item.adConfig.name)
            item.adView.value = null
        }
    }
}
