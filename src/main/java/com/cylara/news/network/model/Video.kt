/*
 * Describes a backend video as Gson reads it and as Parcelize writes it into a Parcel. Every
 * parameter has a default, so JSON fields that are absent keep those defaults. The JSON "title" is
 * read into a private property and exposed only through getTitle. VideoItem is another name for
 * this same class.
 */
package com.cylara.news.network.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** A video as the backend describes it. */
@Parcelize
data class Video(
    val id: String? = null,
    @SerializedName("title") private val videoTitle: String? = null,
    val externalVideoId: String? = null,
    val objectId: String? = null,
    val postDate: PostDate? = null,
    val isLive: Boolean? = null,
    val studioId: String? = null,
    val mpxMediaGuid: String? = null,
    val externalSeriesId: String? = null,
    val videoDuration: Long? = null,
    val isAutoMuted: Boolean = false,
    val site: String? = null,
    val siteSection: String? = null,
    val contentId: String? = null,
    val isDtci: Boolean? = null,
    val adPackageName: String? = null,
    val m3u8Url: String? = null,
    var smilUrl: String? = null,
    val thumbnailUrl: String? = null,
    val duration: Int? = null,
    val kind: Kind? = null,
    val categories: List<String>? = null,
    val tags: List<String>? = null,
    val mediaInfo: List<MediaInfo>? = null,
) : ContentItem, Parcelable {
    /**
     * A public property named title would generate a getter with this same JVM signature.
     */
    fun getTitle(): String? = videoTitle
}

/**
 * These small wrappers for nested JSON objects are Parcelable so that Video, which contains them,
 * can be parcelled.
 */
@Parcelize
data class PostDate(val value: String? = null) : Parcelable

@Parcelize
data class Kind(val name: String? = null) : Parcelable

@Parcelize
data class MediaInfo(val url: String? = null, val format: String? = null) : Parcelable

/** A video content item is the [Video] itself. */
typealias VideoItem = Video
