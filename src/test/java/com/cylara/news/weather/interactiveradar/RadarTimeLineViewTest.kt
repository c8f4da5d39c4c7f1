/*
 * Drives a RadarTimeLineView bound to a WSIMapView and a RadarDelegate. The behaviour covered is
 * play and pause, loop completion, scrubbing, indicator text, time display modes and their saving,
 * and layer changes. setUp keeps only Timber messages tagged AnalyticsManager.TAG in lines, and it
 * records each frame index and its loop times from the delegate. The order matters: the map is
 * created, its layers are configured and the delegate is set before the timeline is bound and the
 * Radar layer is made active. idle(ms) moves the main looper clock forward, which is what lets
 * looping frames advance.
 */
package com.cylara.news.weather.interactiveradar

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cylara.news.NewsApplication
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.nbcuni.telemundostation.telemundo39.R
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode.LOOPING
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode.STATIC
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class RadarTimeLineViewTest {
    private val app = RuntimeEnvironment.getApplication() as NewsApplication
    private val prefs = app.get(PreferenceStorage::class.java)
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val map = WSIMapView(activity)
    private val delegate = RadarDelegate()
    private val lines = ArrayList<String>()
    private val frames = ArrayList<Int>()
    /**
     * These are the loop times from the most recent frame callback. The indicator test computes
     * its expected times from them.
     */
    private var loopTimes: WSIRasterLayerLoopTimes? = null
    private lateinit var timeline: RadarTimeLineView

    private val seekBar get() = timeline.findViewById<RadarSeekBar>(R.id.seekBar)
    /**
     * This reads, through Robolectric's shadow, the listener the timeline set on its seek bar, so
     * a test can start and stop tracking as a finger drag would.
     */
    private val seekListener get() = shadowOf(seekBar as SeekBar).onSeekBarChangeListener
    private fun text(id: Int) = timeline.findViewById<TextView>(id).text.toString()
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun layer(name: String) = map.wsiMap.availableRasterLayers.first { it.name == name }
    private fun clickPlay() = timeline.findViewById<ImageButton>(R.id.playPauseButton).performClick()
    /**
     * This identifies which drawable resource the button currently shows.
     */
    private fun playIcon() = shadowOf(timeline.findViewById<ImageButton>(R.id.playPauseButton).drawable).createdFromResId

    private fun newTimeline() = RadarTimeLineView(activity).also {
        // The view is built in code rather than inflated, so onFinishInflate is called by
        // reflection to let it find its children. The override runs because reflective calls
        // dispatch virtually.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(it)
    }

    @Before
    fun setUp() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == AnalyticsManager.TAG) lines.add(message)
            }
        })
        // Each test starts on live radar in PAST mode, which the labels and analytics lines below
        // expect.
        prefs.selectedLayer = app.getString(R.string.live_radar)
        prefs.saveTimeDisplayMode("PAST")
        map.onCreate(null)
        RadarMapUtils.configureLayers(map, app.get(ConfigUtils::class.java).config.configurations?.weather?.radarLayers)
        map.wsiMap.setDelegate(delegate)
        delegate.addListener(object : RadarEventListener {
            override fun onActiveRasterLayerTilesFrameChanged(
                frameIndex: Int, frameCount: Int, frameStartMilli: Long, frameEndMilli: Long, loopTime: WSIRasterLayerLoopTimes?
            ) {
                frames.add(frameIndex)
                loopTimes = loopTime
            }
        })
        timeline = newTimeline()
        activity.setContentView(FrameLayout(activity).apply { addView(map); addView(timeline) })
        timeline.bindMapView(map, delegate)
        map.wsiMap.setActiveRasterLayer(layer("Radar"), map)
        idle()
    }

    @After
    fun tearDown() {
        // uprootAll also removes the anonymous analytics tree planted in setUp.
        map.onDestroy()
        Timber.uprootAll()
    }

    private fun linesWith(part: String) = lines.filter { part in it }

    @Test
    fun playLoopsFramesWithOneAnalyticsLineAndPauseStops() {
        assertEquals(24, seekBar.progress) // 2 h of past frames every 5 min: now is frame 24
        assertEquals("Now", seekBar.indicatorText)

        clickPlay()
        assertEquals(LOOPING, map.wsiMap.activeRasterLayerDataDisplayMode)
        assertEquals(R.drawable.ic_pause, playIcon())
        // One click is expected to log exactly one play line, naming the mode and the layer.
        assertEquals(1, linesWith("Play Radar past radar - Live Radar").size)

        idle(1000)
        // After one second of looping, the bar is expected to have left the now frame (24) and to
        // be somewhere in 1 to 23.
        assertTrue("frames advance: ${seekBar.progress}", seekBar.progress in 1..23)
        assertEquals(LOOPING, map.wsiMap.activeRasterLayerDataDisplayMode)

        clickPlay()
        assertEquals(STATIC, map.wsiMap.activeRasterLayerDataDisplayMode)
        assertEquals(R.drawable.ic_play, playIcon())
        assertEquals(1, linesWith("Pause Radar past radar - Live Radar").size)
        val paused = seekBar.progress
        // When paused, no further frames apply, even after five seconds.
        idle(5000)
        assertEquals(paused, seekBar.progress)
    }

    @Test
    fun loopCompletionIsReportedOncePerClickAndTheLoopStopsAtNow() {
        clickPlay()
        // Sixty seconds is enough for a full loop. The loop is expected to report completion once,
        // stop, and rest on the now frame, 24. A second play adds exactly one more completion.
        idle(60_000)
        assertEquals(1, linesWith("past radar complete - Live Radar").size)
        assertEquals(STATIC, map.wsiMap.activeRasterLayerDataDisplayMode)
        assertEquals(24, seekBar.progress)

        clickPlay()
        idle(60_000)
        assertEquals(2, linesWith("past radar complete - Live Radar").size)
    }

    @Test
    fun scrubbingPausesTheLoopAppliesTheFrameOnReleaseAndResumes() {
        clickPlay()
        idle(300)
        // Starting to track pauses the loop. Progress set while tracking is expected to send no
        // frame to the map.
        seekListener.onStartTrackingTouch(seekBar)
        assertEquals(STATIC, map.wsiMap.activeRasterLayerDataDisplayMode)
        val framesBefore = frames.size
        seekBar.progress = 10
        assertEquals(framesBefore, frames.size) // dragging does not move the map

        // Releasing applies the tracked frame, 10, and resumes looping.
        seekListener.onStopTrackingTouch(seekBar)
        assertEquals(10, frames.last())
        assertEquals(LOOPING, map.wsiMap.activeRasterLayerDataDisplayMode)
    }

    @Test
    fun indicatorReadsNowAtTheNowFrameAndTheInterpolatedTimeElsewhere() {
        val times = loopTimes!!
        seekBar.progress = 4
        val format = SimpleDateFormat("hh:mm", Locale.US)
        // Away from now, the indicator is expected to show startMilli + index * stepMilli as
        // hh:mm. With 5-minute steps, frame 4 reads 20 minutes after the start.
        assertEquals(format.format(Date(times.startMilli + 4 * times.stepMilli)), seekBar.indicatorText)
        assertTrue(!timeline.isAtNowFrame())

        seekBar.progress = 0
        assertEquals(format.format(Date(times.startMilli)), seekBar.indicatorText)

        seekBar.progress = 24
        assertEquals("Now", seekBar.indicatorText)
        assertTrue(timeline.isAtNowFrame())
    }

    @Test
    fun pastFutureAndBothLabelsFollowTheModeAndAreSaved() {
        assertEquals("- 2 H", text(R.id.pastTimeText))
        assertEquals("Now", text(R.id.futureTimeText))

        // Clicking the selector once is expected to change PAST to FUTURE, swap the labels, save
        // "FUTURE" and put the now frame at 0.
        timeline.findViewById<View>(R.id.selector).performClick() // PAST -> FUTURE
        assertEquals(WSIMapRasterLayerTimeDisplayMode.FUTURE, map.wsiMap.activeRasterLayerTimeDisplayMode)
        assertEquals("Now", text(R.id.pastTimeText))
        assertEquals("+ 1 H", text(R.id.futureTimeText))
        assertEquals("FUTURE", prefs.savedTimeDisplayMode)
        assertEquals(0, seekBar.progress)

        // The mode is set on the map, not through the selector, yet the labels and the saved mode
        // are still expected to follow, with "Now" on the bar.
        map.wsiMap.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE)
        assertEquals("- 2 H", text(R.id.pastTimeText))
        assertEquals("+ 1 H", text(R.id.futureTimeText))
        assertEquals("PAST_FUTURE", prefs.savedTimeDisplayMode)
        assertEquals("Now", seekBar.indicatorText)

        clickPlay()
        // The play line names PAST_FUTURE as "both".
        assertEquals(1, linesWith("Play Radar both radar - Live Radar").size)
    }

    @Test
    fun savedModeIsAppliedOnBindAndAnUnknownOneMeansPast() {
        prefs.saveTimeDisplayMode("PAST_FUTURE")
        newTimeline().bindMapView(map, delegate)
        assertEquals(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE, map.wsiMap.activeRasterLayerTimeDisplayMode)

        // A saved mode the map does not know is expected to bind as PAST.
        prefs.saveTimeDisplayMode("SOMETIME")
        newTimeline().bindMapView(map, delegate)
        assertEquals(WSIMapRasterLayerTimeDisplayMode.PAST, map.wsiMap.activeRasterLayerTimeDisplayMode)
    }

    @Test
    fun aLayerChangePausesAndReanchorsToNow() {
        clickPlay()
        idle(300)
        // Changing layers while looping is expected to pause the loop and re-anchor to the new
        // layer's now frame. Temperature has 12 hourly past frames, so that frame is 12.
        map.wsiMap.setActiveRasterLayer(layer("Temperature"), map)
        idle()
        assertEquals(STATIC, map.wsiMap.activeRasterLayerDataDisplayMode)
        assertEquals(12, seekBar.progress) // 12 h of hourly past frames: now is frame 12
        assertEquals("Now", seekBar.indicatorText)
        assertTrue(text(R.id.selector).startsWith("Temperature"))
    }

    @Test
    fun aLayerWithoutStepHasItsOnlyFrameAtNow() {
        // A layer without a step is expected to leave one frame, 0, which reads "Now".
        map.wsiMap.setActiveRasterLayer(WSIMapRasterLayer("Still", 0, 0, 0), map)
        idle()
        assertEquals(0, seekBar.progress)
        assertEquals("Now", seekBar.indicatorText)
    }
}
