package com.cylara.news.player

import com.cylara.news.player.event.LoadVideo

/** What a player screen asks of the video engine. */
interface VideoPlayerStateDelegate {
    fun loadVideo(video: LoadVideo)
    fun playVideo(autoPlay: Boolean)
    fun setPIPActive()
}
