/*
 * Player event that asks for a video to be loaded. It is a Parcelable data class, so it can be
 * written to a Parcel, and its config and autoStart may be null.
 */
package com.cylara.news.player.event

import android.graphics.Point
import com.cylara.news.network.model.Video
import com.cylara.news.player.PlayerConfig
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class LoadVideo(
    val video: Video,
    val config: PlayerConfig?,
    val nielsenAppId: String,
    val playerSize: Point,
    val autoStart: Boolean?
) : VideoPlayerEvent, Parcelable
