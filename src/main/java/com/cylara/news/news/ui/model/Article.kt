package com.cylara.news.news.ui.model

import com.cylara.news.network.model.VideoItem

/** A video as an article for analytics: its duration, kind, categories and tags as texts. */
class Article(val video: VideoItem) {
    var duration: Int = 0
    var kindName: String = ""
    var categories: String = ""
    var tags: String = ""
}
