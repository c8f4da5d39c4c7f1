/*
 * A single shared loading state whose player is created on the first read of exoPlayer.
 */
package com.cylara.news.player.state

import player.PlayerFactory

import com.cylara.news.utils.ExoPlayerWrapper

object Loading : VideoPlayerState {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads create only one player.
     */
    private val playerLazy: Lazy<ExoPlayerWrapper> = lazy {
        PlayerFactory.createExoPlayer(VIDEOS_CACHE_TYPE)
    }
    override val exoPlayer get() = playerLazy.value
    override val pipState = Inactive(0)
}
