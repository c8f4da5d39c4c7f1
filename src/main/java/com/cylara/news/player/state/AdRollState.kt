/*
 * Player state for a preroll ad roll, carrying its config and a play flag alongside the player and
 * PIP state.
 */
package com.cylara.news.player.state

import com.cylara.news.utils.ExoPlayerWrapper
import com.cylara.news.videoplayer.ads.PrerollConfig

data class AdRollState(
    val play: Boolean,
    val config: PrerollConfig,
    override val exoPlayer: ExoPlayerWrapper,
    override val pipState: PIPState
) : VideoPlayerState
