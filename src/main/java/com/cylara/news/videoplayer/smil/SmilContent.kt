package com.cylara.news.videoplayer.smil

/** A SMIL document's video and its text tracks. */
class SmilContent {
    var video: Video? = null
    var textStreams: List<TextStream> = emptyList()
}

class Video {
    var src: String? = null
}

data class TextStream(val src: String?, val type: String?, val label: String?)

/** The media a player resolved for a video. */
data class SmilResult(val media: SmilMedia?)

data class SmilMedia(val url: String?)
