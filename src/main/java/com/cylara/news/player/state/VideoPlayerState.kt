package com.cylara.news.player.state

import com.cylara.news.utils.ExoPlayerWrapper

/** The cache the states' players use for videos. */
const val VIDEOS_CACHE_TYPE = "videos"

/** A picture-in-picture state code. */
interface PIPState

enum class Reason { LOAD, PLAYBACK }

/** One state of the video engine: its player and its picture-in-picture state. */
interface VideoPlayerState {
    val exoPlayer: ExoPlayerWrapper
    val pipState: PIPState

    companion object {
        /** [state] with [pipState]; Loading has none of its own and stays as it is. */
        fun withPipState(state: VideoPlayerState, pipState: PIPState): VideoPlayerState = when (state) {
            is VideoState -> state.copy(pipState = pipState)
            is AdRollState -> state.copy(pipState = pipState)
            is EndCardState -> state.copy(pipState = pipState)
            is ErrorState -> state.copy(pipState = pipState)
            is Uninitialized -> state.copy(pipState = pipState)
            else -> state
        }
    }
}
