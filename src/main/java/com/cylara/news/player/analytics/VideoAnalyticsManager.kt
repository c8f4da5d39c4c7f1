/*
 * Turns player events into analytics calls: the caller passes an owner job, and a collector
 * coroutine started under that job reads the event flow and reports picture-in-picture entry, its
 * exit with a duration, and play or pause clicks. Top-level state is shared by every call: the
 * monitored video with its collector, one watcher that clears that state after the owner job ends,
 * and the picture-in-picture timer, whose presence gates play and pause reporting. A collector is
 * replaced only when the video changes or the old one has stopped. EndVideo stops collection and
 * forgets the monitored video.
 */
package com.cylara.news.player.analytics

import state.StateHolder
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.VideoClickType
import com.cylara.news.network.model.Video
import com.cylara.news.player.event.EndPictureInPicture
import com.cylara.news.player.event.EndVideo
import com.cylara.news.player.event.PauseVideo
import com.cylara.news.player.event.PlayVideo
import com.cylara.news.player.event.StartPictureInPicture
import com.cylara.news.player.event.VideoPlayerEvent
import com.cylara.news.utils.Timer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shared by all calls: the video being monitored, paired with the collector job that reports its
 * events.
 */
private var monitoring: Pair<Video, Job>? = null
private var reporterJob: Job? = null
/**
 * Non-null only between a picture-in-picture start and end, which is what the collector checks
 * before reporting play or pause.
 */
private var pipTimer: Timer? = null

/**
 * On start, replaces the timer and reports PIP; on end, reports the elapsed seconds only if a
 * running timer exists, as PIP_X when closed and PIP_OFF otherwise.
 */
private fun trackPictureInPicture(
    started: Boolean,
    closed: Boolean,
    analyticsManager: AnalyticsManager,
    pictureInPictureStateHolder: StateHolder
) {
    if (started) {
        pipTimer = Timer().also { timer ->
            if (!timer.isRunning) {
                timer.startTime = System.currentTimeMillis()
                timer.isRunning = true
            }
        }
        analyticsManager.trackVideoClick(
            VideoClickType.PIP,
            pictureInPictureStateHolder.current() as Boolean?,
        )
    } else {
        pipTimer?.let { timer ->
            if (!timer.isRunning) {
                // A timer that is not running yields no duration, so nothing is reported.
                null
            } else {
                val now = System.currentTimeMillis()
                // A missing start time gives an elapsed time of 0.
                val elapsed = now - (timer.startTime ?: now)
                timer.isRunning = false
                timer.startTime = null
                elapsed
            }
        }?.let { duration ->
            analyticsManager.trackVideoClickWithDuration(
                if (closed)
                    VideoClickType.PIP_X
                else
                    VideoClickType.PIP_OFF,
                pictureInPictureStateHolder.current() as Boolean?,
                TimeUnit.MILLISECONDS.toSeconds(duration)
            )
        }
        // Cleared on every end, so play and pause clicks stop being reported even when no duration
        // was sent.
        pipTimer = null
    }
}

fun analyticsManagerVideoEventReporter(
    job: Job?,
    video: Video,
    analyticsManager: AnalyticsManager,
    playerEventFlow: MutableSharedFlow<VideoPlayerEvent>,
    pictureInPictureStateHolder: StateHolder
) {
    // Without an owner job nothing is collected or tracked.
    if (job == null) {
        Timber.d("Job is not valid can't do analytics")
        return
    }

    // The same video keeps its running collector, so repeated calls never report an event twice.
    if (monitoring?.second?.isActive != true || monitoring?.first?.id != video.id) {
        // Stops the collector of the previous video, or a finished one, before a new one is
        // started.
        monitoring?.second?.cancel(null)
        // The job is the parent of the launched coroutine, so cancelling the owner also stops
        // collection; the work itself runs on the IO dispatcher.
        val monitoringJob = CoroutineScope(Dispatchers.Default + job)
            .launch(Dispatchers.IO) {
                playerEventFlow
                    .distinctUntilChanged { old, new -> old == new }
                    .collect { event ->
                        val click = when (event) {
                            // Equal consecutive events are dropped above, so two starts in a row
                            // report PIP only once.
                            StartPictureInPicture -> {
                                trackPictureInPicture(
                                    true, false,
                                    analyticsManager, pictureInPictureStateHolder
                                )
                                null
                            }

                            is EndPictureInPicture -> {
                                trackPictureInPicture(
                                    false, event.endedWithClose,
                                    analyticsManager, pictureInPictureStateHolder
                                )
                                null
                            }

                            is PauseVideo -> VideoClickType.PAUSE
                            is PlayVideo -> VideoClickType.PLAY
                            is EndVideo -> {
                                // Forgetting the video lets a later call for the same video start
                                // a new collector.
                                monitoring = null
                                // Cancels this collector's own coroutine; the rest of this event's
                                // handling still runs, but with a null click it reports nothing.
                                this.cancel()
                                null
                            }

                            else -> null
                        }

                        // Play/pause clicks are only reported while picture-in-picture is active.
                        if (pipTimer != null) {
                            click?.let { analyticsManager.trackVideoClick(click) }
                        }
                    }
            }
        monitoring = Pair(video, monitoringJob)
    }
    // Only one watcher exists at a time; later calls with other owner jobs add none while it
    // waits.
    if (reporterJob == null) {
        // Resets the shared state once the owning job has finished, unless a collector under
        // another owner job still runs.
        reporterJob = CoroutineScope(Dispatchers.Default).launch {
            job.join()
            if (monitoring?.second?.isActive != true) monitoring = null
            reporterJob = null
        }
    }
}

/** The repository's name for the reporter: monitors [video] under this job with [pictureInPictureStateHolder]. */
fun Job.startMonitoring(
    video: Video,
    analyticsManager: AnalyticsManager,
    playerEventFlow: MutableSharedFlow<VideoPlayerEvent>,
    pictureInPictureStateHolder: StateHolder
) = analyticsManagerVideoEventReporter(this, video, analyticsManager, playerEventFlow, pictureInPictureStateHolder)
