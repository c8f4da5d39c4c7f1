/*
 * Shows one video through the shared VideoProcessorRepository. Once the view exists, it emits
 * Prepare and then a LoadVideo for the argument's video, and it collects the repository's states.
 * From the first Loading on, each VideoState's player goes into the view and is wired to
 * playerEvents. onDestroyView hands that player back through endVideo.
 */
package com.cylara.news.videoplayer

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.network.model.VideoItem
import com.cylara.news.newsApplication
import com.cylara.news.player.PlayerConfig
import com.cylara.news.player.event.LoadVideo
import com.cylara.news.player.event.Prepare
import com.cylara.news.player.repository.VideoProcessorRepository
import com.cylara.news.player.state.Loading
import com.cylara.news.player.state.VideoPlayerState
import com.cylara.news.player.state.VideoState
import com.cylara.news.videoplayer.smil.SmilMedia
import com.cylara.news.videoplayer.smil.SmilResult
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.nbcuni.telemundostation.telemundo39.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Plays one video through the [VideoProcessorRepository]: loads it, shows the loaded state's
 * player, posts the video's SMIL URL to the parent's [PlayerFragmentViewModel] and reports the
 * player's events to the [PlayerListener].
 */
class PlayerFragment : Fragment() {
    /**
     * Read from the arguments on every access; the !! throws when the fragment was made without
     * newInstance.
     */
    private val video: VideoItem get() = requireArguments().getParcelable(ARG_VIDEO)!!
    private val repository by lazy { requireContext().newsApplication.get(VideoProcessorRepository::class.java) }
    private var listener: PlayerListener? = null
    private var videoState: VideoState? = null
    private var playerView: PlayerView? = null

    /**
     * Attached to whichever player the view shows, it turns playing changes into PLAY or PAUSE and
     * the ended state into COMPLETE.
     */
    private val playerEvents = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) = report(if (isPlaying) VideoEvent.PLAY else VideoEvent.PAUSE)

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) report(VideoEvent.COMPLETE)
        }
    }

    fun setVideoEventTracker(listener: PlayerListener) {
        this.listener = listener
    }

    /**
     * Uses the loaded config's SMIL URL; with no state, or with a config whose smilUrl is "", it
     * falls back to video.smilUrl.
     */
    fun getSmilUrl(): String? = videoState?.videoConfig?.smilUrl?.takeIf { it.isNotEmpty() } ?: video.smilUrl

    /** Pauses the video when it is playing. */
    fun pausePlayback() {
        if (videoState?.exoPlayer?.exoPlayer?.playWhenReady == true) repository.playVideo(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerView = view.findViewById(R.id.video_player_view)
        val metrics = resources.displayMetrics
        // The size is the screen width at 16:9; for example, 1080 px wide gives 1080 * 9 / 16 =
        // 607 px high with integer division.
        val load = LoadVideo(
            video,
            PlayerConfig(
                requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName,
                getString(R.string.video_site_page),
            ),
            getString(R.string.video_nielsen_app_id),
            Point(metrics.widthPixels, metrics.widthPixels * 9 / 16),
            true,
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // One coroutine keeps the order: the old state gives way to Loading before the video loads.
            // Events sent before the engine's collector subscribes would be lost, so wait for it.
            repository.events.subscriptionCount.first { it > 0 }
            repository.events.emit(Prepare)
            repository.events.emit(load)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // States collected before the first Loading are skipped, so a VideoState still held
            // from an earlier video is not shown; after that, every state goes to show.
            var prepared = false
            repository.stateFlow.collect { state ->
                if (state is Loading) prepared = true
                if (prepared) show(state)
            }
        }
    }

    private fun show(state: VideoPlayerState) {
        val loaded = state as? VideoState ?: return
        val player = loaded.exoPlayer.exoPlayer ?: return
        // Kept even when there is no view, so getSmilUrl and pausePlayback see the load.
        videoState = loaded
        val view = playerView ?: return
        // A state that repeats the player already in the view stops here, so that player is not
        // rewired, prepared, reported as LOADED or posted again.
        if (view.player === player) return
        view.player?.removeListener(playerEvents)
        view.player = player
        player.addListener(playerEvents)
        if (loaded.exoPlayer.isNewPlayer) player.prepare()
        report(VideoEvent.LOADED)
        // Goes to the view model of the parent fragment, or of the activity when there is no
        // parent, so a host reading that instance gets the URL.
        parentViewModel().smilResult.value = SmilResult(SmilMedia(getSmilUrl()))
        if (loaded.play) repository.playVideo(true)
    }

    private fun parentViewModel(): PlayerFragmentViewModel {
        val owner: ViewModelStoreOwner = parentFragment ?: requireActivity()
        return ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory()).get(PlayerFragmentViewModel::class.java)
    }

    private fun report(event: VideoEvent) {
        listener?.onVideoEvent(event)
    }

    /**
     * The listener comes off before endVideo takes the player; clearing videoState afterwards
     * sends getSmilUrl back to the item's URL and makes pausePlayback do nothing.
     */
    override fun onDestroyView() {
        videoState?.exoPlayer?.exoPlayer?.let { player ->
            player.removeListener(playerEvents)
            repository.endVideo(player)
        }
        playerView?.player = null
        playerView = null
        videoState = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_VIDEO = "video"

        fun newInstance(video: VideoItem) = PlayerFragment().apply { arguments = bundleOf(ARG_VIDEO to video) }
    }
}
