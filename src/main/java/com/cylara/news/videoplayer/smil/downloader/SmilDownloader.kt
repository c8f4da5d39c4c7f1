/*
 * Turns a SMIL response body into SmilContent by walking its XML with a pull parser, keeping one
 * video source and all text streams.
 */
package com.cylara.news.videoplayer.smil.downloader

import android.util.Xml
import com.cylara.news.videoplayer.smil.SmilContent
import com.cylara.news.videoplayer.smil.TextStream
import com.cylara.news.videoplayer.smil.Video
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber

/** Downloads and reads SMIL documents. */
object SmilDownloader {
    val client = OkHttpClient()

    /** The first `video` element's src and every `textstream`; null when the body is no XML. */
    fun parse(body: ResponseBody): SmilContent? = try {
        val parser = Xml.newPullParser().apply { setInput(body.charStream()) }
        val streams = mutableListOf<TextStream>()
        SmilContent().apply {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                fun attr(name: String): String? = parser.getAttributeValue(null, name)
                // Tag names are lowercased before matching; only the first video element counts,
                // text streams keep document order, and a missing attribute gives null.
                when (parser.name.lowercase()) {
                    "video" -> if (video == null) video = Video().apply { src = attr("src") }
                    "textstream" -> streams += TextStream(attr("src"), attr("type"), attr("label"))
                }
            }
            // The streams are assigned only after the whole document has been read, so a parse
            // error midway yields null instead of partial content.
            textStreams = streams
        }
    } catch (e: XmlPullParserException) {
        Timber.e(e, "Unreadable SMIL")
        null
    }
}
