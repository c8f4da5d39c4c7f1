/*
 * Player state for the end card, holding only the shared player and PIP state.
 */
package com.cylara.news.player.state

import com.cylara.news.utils.ExoPlayerWrapper

data class EndCardState(
    override val exoPlayer: ExoPlayerWrapper,
    override val pipState: PIPState
) : VideoPlayerState
