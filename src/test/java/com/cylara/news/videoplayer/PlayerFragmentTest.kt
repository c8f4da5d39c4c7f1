/*
 * Hosts PlayerFragment in a bare activity, with a mock SMIL server as the backend. It checks that
 * the player view gets the SMIL source, the activity-scoped view model holds the SMIL URL, and a
 * LOADED event reaches the tracker. It also checks that pausePlayback still pauses after the
 * player has been resumed through its own controls.
 */
package com.cylara.news.videoplayer

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.player.SMIL_SRC
import com.cylara.news.player.smilServer
import com.cylara.news.player.smilVideo
import com.cylara.news.player.waitUntil
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.nbcuni.telemundostation.telemundo39.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerFragmentTest {
    @Test
    fun showsThePlayerPostsTheSmilUrlAndPausesWhenPlaying() {
        val server = smilServer()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val events = mutableListOf<VideoEvent>()
        val video = smilVideo(server, "fragment-1")
        val fragment = PlayerFragment.newInstance(video)
        // The tracker is set before the fragment is added, so events sent while the fragment
        // starts are caught.
        fragment.setVideoEventTracker(object : PlayerListener {
            override fun onVideoEvent(event: VideoEvent) { events += event }
        })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val view = fragment.requireView().findViewById<PlayerView>(R.id.video_player_view)
        waitUntil { view.player != null }
        assertEquals(Uri.parse(SMIL_SRC), view.player!!.currentMediaItem!!.localConfiguration!!.uri)
        // Asked with the activity as owner, this returns the fragment's view model only if the
        // fragment scoped that view model to the activity, and the assertion below depends on it.
        val viewModel = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(PlayerFragmentViewModel::class.java)
        assertEquals(video.smilUrl, viewModel.smilResult.value!!.media!!.url)
        assertTrue(VideoEvent.LOADED in events)

        // Paused through the engine, then resumed with the player's own controls: pausing pauses it.
        val player = view.player!!
        waitUntil { player.playWhenReady }
        // The second round shows that pausePlayback still works after play() was called on the
        // player directly.
        repeat(2) {
            fragment.pausePlayback()
            waitUntil { !player.playWhenReady }
            player.play()
        }
        server.shutdown()
    }
}
