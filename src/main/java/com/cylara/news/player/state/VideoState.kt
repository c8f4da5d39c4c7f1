/*
 * Main playback state with a play flag, volume, and ad and video configs; buffering is true unless
 * the caller passes otherwise.
 */
package com.cylara.news.player.state

import com.cylara.news.utils.ExoPlayerWrapper
import com.cylara.news.videoplayer.VideoConfig
import com.cylara.news.videoplayer.ads.PrerollConfig

data class VideoState(
    val play: Boolean,
    val volume: Float,
    val adConfig: PrerollConfig,
    val videoConfig: VideoConfig,
    override val exoPlayer: ExoPlayerWrapper,
    override val pipState: PIPState,
    val buffering: Boolean = true
) : VideoPlayerState
