package com.cylara.news.videoplayer.ads

import com.google.android.gms.ads.identifier.AdvertisingIdClient

/** The ad server's ids and address, with the overrides set in the preferences. */
data class FwConfig(
    val networkId: Int,
    val profileId: Int,
    val serverUrl: String,
    val siteSectionId: String,
    val profileOverride: String?,
    val siteSectionOverride: String?,
)

/** What the preroll ad request names. */
data class PrerollConfig(
    val site: String,
    val siteSection: String,
    val contentId: String?,
    val notDtci: Boolean,
    val locationId: String,
    val appName: String,
    val packageName: String,
    val adPackageName: String,
    val minMidRollSpacing: Double,
    val minPrerollSpacing: Double,
    val nielsenAppId: String,
    val fwConfig: FwConfig,
)

/** The device's advertising id and its limit-ad-tracking flag. */
data class AdvertisingIdInfo(val id: String?, val isLimitAdTrackingEnabled: Boolean) {
    companion object {
        val EMPTY = AdvertisingIdInfo(null, false)

        fun from(info: AdvertisingIdClient.Info) = AdvertisingIdInfo(info.id, info.isLimitAdTrackingEnabled)
    }
}
