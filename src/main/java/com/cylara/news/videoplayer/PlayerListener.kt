package com.cylara.news.videoplayer

import com.cylara.news.analytics.adobe.VideoEvent

/** Hears the player's video events. */
interface PlayerListener {
    fun onVideoEvent(event: VideoEvent)
}
