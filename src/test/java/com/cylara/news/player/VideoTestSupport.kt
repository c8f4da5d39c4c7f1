/*
 * Shared helpers for the player tests: the current application, a mock SMIL backend, builders for
 * Video and LoadVideo values, and a polling wait that drives the Robolectric main looper.
 */
package com.cylara.news.player

import android.graphics.Point
import android.os.Looper
import com.cylara.news.NewsApplication
import com.cylara.news.network.model.Video
import com.cylara.news.player.event.LoadVideo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val SMIL_SRC = "https://cdn.test/v/master.m3u8"
const val VTT_SRC = "https://cdn.test/v/en.vtt"

/**
 * A getter, so each access reads the application of the test that is running.
 */
val app: NewsApplication get() = RuntimeEnvironment.getApplication() as NewsApplication

/** A backend whose SMIL documents name [SMIL_SRC] with one English WebVTT track. */
fun smilServer() = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
            """<smil><body><seq><video src="$SMIL_SRC"/>
              |<textstream src="$VTT_SRC" type="text/vtt" label="English"/></seq></body></smil>""".trimMargin(),
        )
    }
}

/**
 * Each id gets its own path, although the dispatcher answers every path the same way.
 */
fun smilVideo(server: MockWebServer, id: String) = Video(id = id, smilUrl = server.url("/video/$id/smil").toString())

/**
 * The config's second value is the page that the m3u8 test expects in ads._fw_site_page.
 */
fun load(video: Video) = LoadVideo(video, PlayerConfig("1.0", "https://localhost/weather/"), "", Point(640, 360), true)

/** Runs the main looper's posted work until [done] holds (or fails after 10 s). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs the main-thread work queued so far; the 5 ms sleep lets background threads progress
        // between polls.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
