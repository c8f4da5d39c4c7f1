package com.cylara.news.videoplayer

/** What the player knows of a video: its ids and texts, the device, consent and its sources. */
data class VideoConfig(
    val externalVideoId: String?,
    val objectId: String?,
    val title: String,
    val postDate: String,
    val isLive: Boolean,
    val studioId: String,
    val mpxMediaGuid: String,
    val isTablet: Boolean,
    val consentFlag: Boolean,
    val externalSeriesId: String,
    val videoDuration: Long?,
    val smilUrl: String = "",
    val m3u8Url: String? = null,
) {
    val networkObjectId: String? get() = objectId
}
