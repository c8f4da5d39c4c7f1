package com.cylara.news.utils

import androidx.media3.exoplayer.ExoPlayer
import com.cylara.news.network.model.Video
import com.cylara.news.videoplayer.VideoConfig
import com.cylara.news.videoplayer.smil.SmilContent

/** A state's player with the video it plays; [isNewPlayer] says the view must prepare it. */
class ExoPlayerWrapper(val isNewPlayer: Boolean = false) {
    var exoPlayer: ExoPlayer? = null
    var videoOnPlay: Video? = null
    var smil: SmilContent? = null
    var videoConfig: VideoConfig? = null
}
