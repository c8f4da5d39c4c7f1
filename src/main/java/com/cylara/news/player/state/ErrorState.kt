/*
 * Player state for a failure, pairing a Reason with the Exception alongside the player and PIP
 * state.
 */
package com.cylara.news.player.state

import com.cylara.news.utils.ExoPlayerWrapper

data class ErrorState(
    val reason: Reason,
    val exception: Exception,
    override val exoPlayer: ExoPlayerWrapper,
    override val pipState: PIPState
) : VideoPlayerState
