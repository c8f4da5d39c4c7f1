/*
 * Drives the video repository, taken from the app's object graph, through its public calls, and
 * checks its state flow, the player it builds and the analytics lines it logs. Calls take effect
 * later through the repository's events flow, so each one is followed by waitUntil, which idles
 * the main looper until the expected state shows up. A shared mock server answers every SMIL
 * request with one source and one English text track. Analytics lines are caught by a Timber tree
 * that keeps only messages tagged AnalyticsManager.TAG. Two tests reach the private fields
 * lastVolume and reporterJob by reflection, so renaming those fields breaks these tests.
 */
package com.cylara.news.player

import android.net.Uri
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.network.model.Video
import com.cylara.news.player.analytics.startMonitoring
import com.cylara.news.player.event.VideoPlayerEvent
import com.cylara.news.player.repository.VideoProcessorRepository
import com.cylara.news.player.state.Active
import com.cylara.news.player.state.Inactive
import com.cylara.news.player.state.Launching
import com.cylara.news.player.state.Loading
import com.cylara.news.player.state.Uninitialized
import com.cylara.news.player.state.VideoPlayerState
import com.cylara.news.player.state.VideoState
import java.net.URLEncoder
import java.util.Collections
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class VideoProcessorRepositoryTest {
    private val server: MockWebServer = smilServer()
    private lateinit var repo: VideoProcessorRepository
    /**
     * Synchronized because the tree may be called on whichever thread logs, while the assertions
     * read the list on the test thread.
     */
    private val analytics = Collections.synchronizedList(mutableListOf<String>())
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (tag == AnalyticsManager.TAG) analytics += message
        }
    }

    @Before
    fun setUp() {
        Timber.plant(tree)
        repo = app.get(VideoProcessorRepository::class.java)
        waitUntil { repo.events.subscriptionCount.value > 0 } // events sent earlier would be lost
    }

    @After
    fun tearDown() {
        Timber.uproot(tree)
        server.shutdown()
    }

    /**
     * Blocks until the state flow yields a value and returns that value; the tests poll this
     * instead of collecting.
     */
    private fun state(): VideoPlayerState = runBlocking { repo.stateFlow.first() }

    /**
     * Sends a load and returns the first VideoState seen. Tests that expect loading to stall must
     * not use it, because waitUntil fails after 10 seconds.
     */
    private fun loaded(video: Video): VideoState {
        repo.loadVideo(load(video))
        waitUntil { state() is VideoState }
        return state() as VideoState
    }

    @Test
    fun smilVideoPlaysTheSmilSourceWithItsTextTracks() {
        val state = loaded(smilVideo(server, "smil-1"))
        val item = state.exoPlayer.exoPlayer!!.currentMediaItem!!.localConfiguration!!
        assertEquals(Uri.parse(SMIL_SRC), item.uri)
        val subtitle = item.subtitleConfigurations.single()
        assertEquals(Uri.parse(VTT_SRC), subtitle.uri)
        assertEquals("English", subtitle.label)
        assertEquals("nbc_sidecar/1", subtitle.id)
        assertTrue(state.exoPlayer.isNewPlayer)
    }

    @Test
    fun m3u8VideoGetsItsAdMacrosFilled() {
        // Four ad macros, a plain parameter and a flag with no value; the macros should be
        // replaced and the other two kept.
        val m3u8 = "https://cdn.test/v/m.m3u8?ads.csid=news_PLATFORM&ads._fw_app_store_url=x" +
            "&ads._fw_site_page=y&ads._fw_is_lat=z&custom=keep&flag"
        val url = Uri.parse(loaded(Video(id = "m3u8-1", m3u8Url = m3u8)).exoPlayer.smil!!.video!!.src)
        // Builds each expected macro value as the string URL-encoded twice in UTF-8, which is the
        // form getQueryParameter is expected to return.
        fun twice(s: String) = URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8")
        assertEquals("news_mobileandroid", url.getQueryParameter("ads.csid"))
        assertEquals(twice("https://play.google.com/store/apps/details?id=${app.packageName}"), url.getQueryParameter("ads._fw_app_store_url"))
        assertEquals(twice("https://localhost/weather/"), url.getQueryParameter("ads._fw_site_page"))
        assertEquals("0", url.getQueryParameter("ads._fw_is_lat"))
        assertEquals("keep", url.getQueryParameter("custom"))
        // A key with no "=" reads back as an empty string, which shows the flag survived the
        // rewrite.
        assertEquals("", url.getQueryParameter("flag"))
    }

    @Test
    fun videoWithoutUsableSourceStaysLoading() {
        // The m3u8 URL uses the ftp scheme, so the video has no usable source; the state reaches
        // Loading and should stay there.
        repo.loadVideo(load(Video(id = "none-1", m3u8Url = "ftp://cdn.test/v.m3u8")))
        waitUntil { state() == Loading }
        // The sleep gives any late transition time to happen before Loading is checked again.
        Thread.sleep(300)
        assertEquals(Loading, state())

        // A SMIL download that fails keeps Loading, and the next video still loads.
        val down = MockWebServer().apply { start() }
        // The server is started, then shut down, so this SMIL URL refuses connections and the
        // download fails.
        val unreachable = smilVideo(down, "down-1")
        down.shutdown()
        repo.loadVideo(load(unreachable))
        Thread.sleep(300)
        assertEquals(Loading, state())
        // A good video loading afterwards shows that the failure did not stop the repository from
        // handling later events.
        loaded(smilVideo(server, "after-down-1"))
    }

    @Test
    fun sameVideoWithPlayerDoesNotReload() {
        val video = smilVideo(server, "same-1")
        val first = loaded(video)
        repo.loadVideo(load(video))
        repo.playVideo(true) // handled after the repeated load
        waitUntil { (state() as VideoState).play }
        // The same player object and a single SMIL request show that the repeated load neither
        // built a new player nor fetched again.
        assertSame(first.exoPlayer, state().exoPlayer)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun playAndPauseFlipStateAndPlayer() {
        val player = loaded(smilVideo(server, "play-1")).exoPlayer.exoPlayer!!
        repo.playVideo(true)
        // Waits for both the state flag and the player's playWhenReady, so the player is shown to
        // follow the state.
        waitUntil { (state() as VideoState).play && player.playWhenReady }
        repo.playVideo(false)
        waitUntil { !(state() as VideoState).play && !player.playWhenReady }
    }

    @Test
    fun pictureInPictureWalksItsStatesAndCloseEnds() {
        loaded(smilVideo(server, "pip-walk-1"))
        repo.startPictureInPicture()
        waitUntil { state().pipState is Launching }
        repo.setPIPActive()
        waitUntil { state().pipState is Active }
        repo.endPictureInPicture(false)
        waitUntil { state().pipState is Inactive }
        assertTrue(state() is VideoState)
        // Sets lastVolume to a nonzero value, so the close below can be seen resetting it to 0.
        VideoProcessorRepository::class.java.getDeclaredField("lastVolume").apply { isAccessible = true }.setFloat(repo, 0.9f)
        repo.endPictureInPicture(true)
        waitUntil { state() is Uninitialized }
        // A closing end returns to Uninitialized, with an inactive picture-in-picture state.
        assertEquals(Uninitialized(Inactive()), state())
        assertEquals(0f, VideoProcessorRepository::class.java.getDeclaredField("lastVolume").apply { isAccessible = true }.getFloat(repo))
    }

    @Test
    fun reporterSendsClicksOnlyDuringPictureInPicture() {
        loaded(smilVideo(server, "pip-report-1"))
        waitUntil { repo.events.subscriptionCount.value > 1 } // the reporter collects too
        // This pause happens before picture-in-picture starts, so the reporter must not send it.
        repo.playVideo(false)
        waitUntil { !(state() as VideoState).play }
        repo.startPictureInPicture()
        waitUntil { state().pipState is Launching }
        repo.playVideo(true)
        waitUntil { (state() as VideoState).play }
        repo.endPictureInPicture(false)
        // Waits for the PIP_OFF line itself, because logging happens apart from the state changes.
        waitUntil { analytics.any { "PIP_OFF" in it } }
        repo.playVideo(false)
        waitUntil { !(state() as VideoState).play }
        // Gives any late report of the final pause time to arrive before the check that none was
        // sent.
        Thread.sleep(300)
        val clicks = analytics.filter { it.startsWith("videoClick") }
        // Each click's type is the text between "type=" and the next comma; the expected order is
        // start, play, end.
        assertEquals(listOf("PIP", "PLAY", "PIP_OFF"), clicks.map { it.substringAfter("type=").substringBefore(",") })
        assertTrue(clicks.last().endsWith("seconds=0"))
        assertFalse(clicks.any { "PAUSE" in it })
    }

    @Test
    fun reporterKeepsOneCollectorWhenItsOwnerJobChanges() {
        // No reset left waiting on an earlier test's job.
        Class.forName("com.cylara.news.player.analytics.VideoAnalyticsManagerKt").getDeclaredField("reporterJob")
            .apply { isAccessible = true }.set(null, null)
        // A separate flow with room for 8 buffered events, so only the collectors started by
        // startMonitoring subscribe to it.
        val flow = MutableSharedFlow<VideoPlayerEvent>(extraBufferCapacity = 8)
        val manager = app.get(AnalyticsManager::class.java)
        val first = Job()
        val second = Job()
        first.startMonitoring(Video(id = "owner-a"), manager, flow) { false }
        second.startMonitoring(Video(id = "owner-b"), manager, flow) { false }
        // Completing the first owner, then starting the second owner again, must still leave
        // exactly one collector on the flow.
        first.complete()
        Thread.sleep(300)
        second.startMonitoring(Video(id = "owner-b"), manager, flow) { false }
        Thread.sleep(300)
        assertEquals(1, flow.subscriptionCount.value)
        second.cancel()
    }
}
