package com.cylara.news.player.event

import androidx.media3.exoplayer.ExoPlayer

/** An event handled by the video engine. */
interface VideoPlayerEvent

/** Equal to any other PlayVideo, so a repeated one counts as a duplicate. */
class PlayVideo : VideoPlayerEvent {
    override fun equals(other: Any?) = other is PlayVideo
    override fun hashCode() = 1
}

class PauseVideo : VideoPlayerEvent {
    override fun equals(other: Any?) = other is PauseVideo
    override fun hashCode() = 2
}

data class EndVideo(val exoPlayer: ExoPlayer) : VideoPlayerEvent

object Prepare : VideoPlayerEvent

object PausePictureInPicture : VideoPlayerEvent

object StartPictureInPicture : VideoPlayerEvent

object SetPictureInPicture : VideoPlayerEvent
