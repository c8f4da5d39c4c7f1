package com.cylara.news.weather.forecast.video

import android.content.Context
import com.cylara.news.network.model.VideoItem

/** What the forecast's video card shows of [video]: title, thumbnail and length ("1:30"). */
class WeatherVideoAdapter(context: Context, val video: VideoItem) {
    val title: String? = video.getTitle()
    val thumbnailUrl: String? = video.thumbnailUrl
    val duration: String = video.duration?.let { "%d:%02d".format(it / 60, it % 60) }.orEmpty()
}
