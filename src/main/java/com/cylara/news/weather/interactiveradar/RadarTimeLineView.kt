/*
 * Drives a radar timeline control (a seek bar, a play/pause button and past/future hour labels)
 * for a WSI map view. bindMapView stores the map view and registers RadarLayerListener with the
 * RadarDelegate. From then on the SDK callbacks set the seek bar range and position, the now
 * marker and the labels, and save the time display mode to preferences. User drags flow back
 * through TimelineSeekListener to set the active frame. Analytics actions are sent on play/pause
 * and when a played loop reaches its completion frame. Every method that touches wsiMapView needs
 * bindMapView to have run first; only resetTimeline checks for this.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.NetworkUtils
import com.cylara.news.home.databinding.RadarTimelineBinding
import com.nbcuni.telemundostation.telemundo39.R
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapSelectMode
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RadarTimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRadarView(context, attrs, defStyleAttr) {

    /**
     * Assigned only in bindMapView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wsiMapView: WSIMapView
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var preferenceStorage: PreferenceStorage

    private var radarDelegate: RadarDelegate? = null
    /**
     * Loop times from the latest frame callback; null before the first callback or when the SDK
     * passes null, which makes isAtNowFrame false and leaves updateIndicator without a timestamp.
     */
    private var loopTimes: WSIRasterLayerLoopTimes? = null
    private var tilesTimeMillis = 0L
    /**
     * Set when a drag starts during looping, so that onStopTrackingTouch restarts the loop it
     * paused.
     */
    private var resumeLoopingOnRelease = false
    /**
     * True only between a play click and the first matching completion frame, so each played loop
     * is reported at most once.
     */
    private var completionPending = false

    /**
     * Inflated on first access and attached to this view, because the last inflate argument is
     * true.
     */
    private val binding by lazy {
        RadarTimelineBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }

    /**
     * When true, the next loop-times change moves the tiles time to now instead of selecting frame
     * -1; layer changes set it back to true.
     */
    private var ready = true

    private val seekBarListener = TimelineSeekListener()

    private val radarLayerListener = RadarLayerListener()

    /**
     * A zero time shows the placeholder string. Other times use "hh:mm", which is 12-hour with no
     * AM/PM marker.
     */
    private fun formatFrameTime(frameTime: Long): String {
        return if (frameTime == 0L) {
            context.getString(R.string.time_00_00_am)
        } else {
            TIME_FORMATTER.format(Date(frameTime))
        }
    }

    /**
     * Integer division floors: start 0, nowStart 3,600,000 and step 600,000 give index 6. A zero
     * step returns 0, because Long division by zero throws.
     */
    private fun nowIndex(times: WSIRasterLayerLoopTimes): Int {
        val interval = times.stepMilli
        return if (interval == 0L) {
            0
        } else {
            ((times.nowStartMilli - times.startMilli) / interval).toInt()
        }
    }

    /**
     * True only when loop times are known and the thumb sits on the now index.
     */
    fun isAtNowFrame(): Boolean {
        val times = loopTimes
        return times != null && binding.seekBar.progress == nowIndex(times)
    }

    private fun isLooping(): Boolean {
        return wsiMapView.wsiMap.activeRasterLayerDataDisplayMode == WSIMapRasterLayerDataDisplayMode.LOOPING
    }

    private fun playRadar() {
        wsiMapView.wsiMap.activeRasterLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.LOOPING
    }

    /**
     * The isInitialized check lets this run before bindMapView has stored a map view.
     */
    fun resetTimeline() {
        // Reset data mode and frame index
        if (::wsiMapView.isInitialized && isLooping()) {
            pauseRadarLooping()
        }

        binding.seekBar.progress = 0
        binding.pastTimeText.text = context.getString(R.string.time_00_00_am)
        binding.futureTimeText.text = context.getString(R.string.time_00_00_am)
    }

    /**
     * Sets the data manager's fast-connection flag from the current network, then passes fixed
     * limit values to the controller.
     */
    private fun configureLooping() {

        wsiMapView.wsiMap.dataManager.apply {
            this.isFastConnection = NetworkUtils.isFastConnection(context)
        }

        wsiMapView.wsiMapViewController.setRasterLayerFrameLoopingLimit(12, 5)
    }

    private fun updateTimeToNow() {
        // Move the tiles time to the current time
        tilesTimeMillis = System.currentTimeMillis()
        // Uses WSIMapSelectMode.FLOOR when selecting against the current time.
        wsiMapView.wsiMap.setActiveRasterLayerTilesTime(tilesTimeMillis, WSIMapSelectMode.FLOOR)
    }

    /**
     * Call this before any user interaction. It also applies the saved display mode and selects
     * frame -1, the same call used after loop-time and display-mode changes.
     */
    fun bindMapView(wsiMapView: WSIMapView, listener: RadarDelegate) {
        this.wsiMapView = wsiMapView
        binding.selector.wsiMapView = wsiMapView
        radarDelegate = listener
        radarDelegate?.addListener(radarLayerListener)

        this.wsiMapView.wsiMap.setActiveRasterLayerTimeDisplayMode(getSelectedPlayBackModeFromPreference())
        wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(-1)
    }

    private fun pauseRadarLooping() {
        wsiMapView.wsiMap.activeRasterLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC
    }

    /**
     * Sets the thumb label on every progress change. On the now frame it shows the now string and
     * stops a running loop, so playback halts each time the thumb reaches now.
     */
    private fun updateIndicator(nowFrame: Boolean) {
        if (nowFrame) {
            binding.seekBar.indicatorText = context.getString(R.string.now)
            // Pause if looping
            if (isLooping()) {
                pauseRadarLooping()
            }
        } else {
            loopTimes?.let { times ->
                val totalTime = times.endMilli - times.startMilli
                val frameCount = wsiMapView.wsiMap.frameCount

                // Frame 0 and frame frameCount use the exact loop bounds; other frames are
                // interpolated. For example, start 0, end 7,200,000 and 12 frames give 600,000 ms
                // per frame, so progress 3 maps to 1,800,000.
                val timeStamp = when (binding.seekBar.progress) {
                    0 -> times.startMilli
                    frameCount -> times.endMilli
                    else -> {
                        val millisPerFrame = totalTime / frameCount
                        times.startMilli + binding.seekBar.progress * millisPerFrame
                    }
                }

                binding.seekBar.indicatorText = formatFrameTime(timeStamp)
            }
        }
    }

    /**
     * The SDK mode string is matched against enum names, and any other value, null included, is
     * treated as PAST_FUTURE. The chosen mode is applied and saved so that it survives rebinding.
     * toHours truncates, so a start 2.5 hours ago shows "- 2 H".
     */
    private fun applyTimeDisplayMode(times: WSIRasterLayerLoopTimes) {
        // Update text and layer display mode
        when (times.pastFutureMode) {
            WSIMapRasterLayerTimeDisplayMode.PAST.name -> {
                wsiMapView.wsiMap.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST)
                preferenceStorage.saveTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST.name)
                binding.pastTimeText.text =
                    "- ${TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - times.startMilli)} H"
                binding.futureTimeText.text = context.getString(R.string.now)
            }

            WSIMapRasterLayerTimeDisplayMode.FUTURE.name -> {
                wsiMapView.wsiMap.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE)
                preferenceStorage.saveTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE.name)
                binding.pastTimeText.text = context.getString(R.string.now)
                binding.futureTimeText.text =
                    "+ ${TimeUnit.MILLISECONDS.toHours(times.endMilli - System.currentTimeMillis())} H"

            }

            else -> {
                wsiMapView.wsiMap.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE)
                preferenceStorage.saveTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.name)
                binding.pastTimeText.text =
                    "- ${TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - times.startMilli)} H"
                binding.futureTimeText.text =
                    "+ ${TimeUnit.MILLISECONDS.toHours(times.endMilli - System.currentTimeMillis())} H"
            }
        }
        binding.selector.wsiMapView = wsiMapView
    }

    /**
     * Any saved value other than PAST_FUTURE or FUTURE, including null, is tracked as "past".
     */
    private fun getPlayModeTextForTracking(): String {
        val playBackMode = preferenceStorage.savedTimeDisplayMode
        return when (playBackMode) {
            WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.name -> "both"
            WSIMapRasterLayerTimeDisplayMode.FUTURE.name -> "future"
            else -> "past"
        }
    }

    /**
     * The localized live-radar name becomes the fixed "Live Radar" for tracking; a null selection
     * becomes an empty string.
     */
    private fun getSelectedLayer() = when {
        preferenceStorage.selectedLayer == context.getString(R.string.live_radar) -> "Live Radar"

        else -> preferenceStorage.selectedLayer.orEmpty()
    }

    /**
     * Mirrors the tracking mapping, with PAST as the default for unknown or missing values.
     */
    private fun getSelectedPlayBackModeFromPreference(): WSIMapRasterLayerTimeDisplayMode {
        return when (preferenceStorage.savedTimeDisplayMode) {
            WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.name -> {
                WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE
            }

            WSIMapRasterLayerTimeDisplayMode.FUTURE.name -> {
                WSIMapRasterLayerTimeDisplayMode.FUTURE
            }

            else -> {
                WSIMapRasterLayerTimeDisplayMode.PAST
            }
        }
    }

    inner class TimelineSeekListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Runs for programmatic changes too, such as each frame callback, so the label follows
            // a playing loop.
            updateIndicator(isAtNowFrame())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Looping is paused while the user drags so the loop does not move the thumb.
            if (isLooping()) {
                resumeLoopingOnRelease = true
                pauseRadarLooping()
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The frame is sent to the map only on release, not for each step of the drag.
            wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(seekBar.progress)

            if (resumeLoopingOnRelease) {
                resumeLoopingOnRelease = false
                playRadar()
            }
        }
    }

    inner class RadarLayerListener : RadarEventListener {

        override fun onActiveRasterLayerTilesFrameChanged(
            frameIndex: Int,
            frameCount: Int,
            frameStartMilli: Long,
            frameEndMilli: Long,
            loopTime: WSIRasterLayerLoopTimes?
        ) {
            // loopTimes must be stored before progress is set, because setting progress calls
            // updateIndicator, which reads it. A seek bar with 12 frames gets max 11.
            loopTimes = loopTime
            binding.seekBar.max = frameCount - 1
            binding.seekBar.progress = frameIndex

            // With no loop times the seek bar still moves, but the now marker, the labels and the
            // completion check are skipped.
            loopTime ?: return

            binding.seekBar.setNowIndex(nowIndex(loopTime))
            applyTimeDisplayMode(loopTime)

            when (wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode) {
                // A loop counts as complete at a different frame per mode: PAST at the frame just
                // before now, FUTURE at the last frame, PAST_FUTURE at the now frame.
                // completionPending makes this report once per play click.
                WSIMapRasterLayerTimeDisplayMode.PAST -> if (frameIndex == nowIndex(loopTime) - 1 && completionPending) {
                    completionPending = false
                    reportLoopComplete()
                }

                WSIMapRasterLayerTimeDisplayMode.FUTURE -> if (frameIndex == frameCount - 1 && completionPending) {
                    completionPending = false
                    reportLoopComplete()
                }

                else -> if (frameIndex == nowIndex(loopTime) && completionPending) {
                    completionPending = false
                    reportLoopComplete()
                }
            }
        }

        override fun onActiveRasterLayerDataDisplayModeChanged(displayMode: WSIMapRasterLayerDataDisplayMode?) {
            // The icon follows the SDK's reported mode, so it also updates when looping is paused
            // by code rather than by the button.
            binding.playPauseButton.setImageResource(if (displayMode == WSIMapRasterLayerDataDisplayMode.LOOPING) R.drawable.ic_pause else R.drawable.ic_play)
        }

        override fun onActveRasterLayerLoopTimesChanged(loopTimes: WSIRasterLayerLoopTimes?) {
            // The first loop-times change after a layer change snaps to now; later ones select
            // frame -1.
            if (ready) {
                updateTimeToNow()
                ready = false
            } else {
                wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(-1)
            }
        }

        /**
         * A mode switch stops playback and moves the thumb back to 0 before resyncing to now.
         */
        override fun onActiveRasterLayerTimeDisplayModeChanged(timeDisplayMode: WSIMapRasterLayerTimeDisplayMode?) {
            if (isLooping()) {
                pauseRadarLooping()
            }
            binding.seekBar.progress = 0
            updateTimeToNow()
            wsiMapView.wsiMap.setActiveRasterLayerTilesFrame(-1)
        }

        /**
         * The order is pause, reconfigure, update the selector and snap to now, then re-arm ready
         * for the next loop-times callback.
         */
        override fun onActiveRasterLayerChanged(activeRasterLayer: WSIMapRasterLayer?) {

            pauseRadarLooping()
            configureLooping()
            binding.selector.setLayer(activeRasterLayer)
            updateTimeToNow()
            ready = true
        }

        /**
         * Produces, for example, "past radar complete - " followed by the layer's display name.
         */
        fun reportLoopComplete() {
            val trackingMessage = "${getPlayModeTextForTracking()} radar complete - ${
                RadarMapUtils.layerDisplayName(context, "wsi_Layer", getSelectedLayer())
            }"
            analyticsManager.trackAction(ActionModule.WEATHER_CLICK, trackingMessage)
        }
    }

    private fun onPlayPauseClicked(view: View) {
        // Set when play starts and cleared on pause, so only a played loop's completion frame is
        // reported.
        completionPending = !isLooping()
        // The click type and completionPending are both taken from the state before the toggle, so
        // a click while looping records PAUSE_RADAR and clears completionPending.
        val type: WeatherClickType
        if (isLooping()) {
            pauseRadarLooping()
            type = WeatherClickType.PAUSE_RADAR
        } else {
            playRadar()
            type = WeatherClickType.PLAY_RADAR
        }
        val trackingMessage = "$type ${getPlayModeTextForTracking()} radar - ${
            RadarMapUtils.layerDisplayName(
                context,
                "wsi_Layer",
                getSelectedLayer()
            )
        }"
        analyticsManager.trackAction(ActionModule.WEATHER_CLICK, trackingMessage)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // radarDelegate is null until bindMapView, so attaching before binding registers nothing.
        radarDelegate?.addListener(radarLayerListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach keeps map callbacks from reaching a view that is off screen.
        radarDelegate?.removeListener(radarLayerListener)
    }

    /**
     * Android calls onFinishInflate only after XML inflation, so the button and seek bar listeners
     * are wired only for a view created from a layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        isClickable = true
        setRippleColorResource(R.color.transparent)

        binding.playPauseButton.setOnClickListener(::onPlayPauseClicked)

        binding.seekBar.setOnSeekBarChangeListener(seekBarListener)
    }

    companion object {
        /**
         * Shared by all instances; the format has no AM/PM marker.
         */
        private val TIME_FORMATTER = SimpleDateFormat("hh:mm", Locale.US)
    }
}
