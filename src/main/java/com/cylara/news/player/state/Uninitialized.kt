/*
 * Starting state that builds its own player lazily, on the first read of exoPlayer.
 */
package com.cylara.news.player.state

import player.PlayerFactory

import com.cylara.news.utils.ExoPlayerWrapper

data class Uninitialized(override val pipState: PIPState): VideoPlayerState {
    /**
     * This is not a constructor property, so data-class equals ignores it and copy() gets a fresh
     * lazy, which means a new player.
     */
    private val playerLazy: Lazy<ExoPlayerWrapper> = lazy {
        PlayerFactory.createExoPlayer(VIDEOS_CACHE_TYPE)
    }
    override val exoPlayer: ExoPlayerWrapper get() = playerLazy.value
}
