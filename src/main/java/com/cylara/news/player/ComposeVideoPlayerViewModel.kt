/*
 * Exposes the player repository's observed state to the UI and turns UI requests into events
 * emitted on the repository's event flow. Loading, play or pause, and picture-in-picture calls
 * each launch a coroutine in viewModelScope that emits one event. The state flow also records the
 * latest ExoPlayer carried by a state. At construction, the view model waits for the first state,
 * then forwards schedule results as chapter events.
 */
package com.cylara.news.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import com.cylara.news.data.util.WatchScheduleDaemon
import com.cylara.news.network.ApiResult
import com.cylara.news.player.event.ChapterStarted
import com.cylara.news.player.event.LoadVideo
import com.cylara.news.player.event.PauseVideo
import com.cylara.news.player.event.PlayVideo
import com.cylara.news.player.event.SetPictureInPicture
import com.cylara.news.player.repository.VideoProcessorRepository
import com.cylara.news.player.state.VideoPlayerState
import com.cylara.news.player.utils.PlayerUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

@HiltViewModel
class ComposeVideoPlayerViewModel @Inject constructor(
    private val videoProcessor: VideoProcessorRepository,
    playerUtils: PlayerUtils,
    private val fastGuide: WatchScheduleDaemon
) : ViewModel(),
    VideoPlayerStateDelegate {
    /**
     * The map is cold, so player is updated only while something collects this flow, and a state
     * whose wrapper has no player keeps the previous value.
     */
    val playerStateFlow: Flow<VideoPlayerState> =
        videoProcessor.observedState.map {
            val exoPlayer = it.playerWrapper().player
            if (exoPlayer != null) player = exoPlayer
            it
        }

    /**
     * Null until a collected state supplies a player.
     */
    var player: ExoPlayer? = null

    init {
        // Once the first player state arrives, announce the first schedule item as a chapter
        viewModelScope.launch {
            videoProcessor.observedState
                .take(1)
                .collect {
                    // This inner collect lasts as long as the guide flow does, so every Success
                    // with a non-empty list emits another ChapterStarted, not just the first one.
                    fastGuide.fastGuideFlow.collect {
                        if (it is ApiResult.Success) {
                            val chapterModel = it.data.firstOrNull()
                            if (chapterModel != null) {
                                videoProcessor.events.emit(
                                    ChapterStarted(
                                        chapterModel
                                    )
                                )
                            }
                        }
                    }
                }
        }
    }

    override fun loadVideo(video: LoadVideo) {
        viewModelScope.launch { videoProcessor.events.emit(video) }
    }

    override fun playVideo(autoPlay: Boolean) {
        viewModelScope.launch {
            // true maps to PlayVideo and false to PauseVideo.
            videoProcessor.events.emit(if (autoPlay) PlayVideo() else PauseVideo())
        }
    }

    override fun setPIPActive() {
        viewModelScope.launch {
            videoProcessor.events.emit(SetPictureInPicture)
        }
    }
}
