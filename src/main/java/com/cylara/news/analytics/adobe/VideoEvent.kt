package com.cylara.news.analytics.adobe

/** What happened to a playing video. */
enum class VideoEvent { LOADED, PLAY, PAUSE, COMPLETE }
