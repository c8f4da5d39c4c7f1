package player

import com.cylara.news.utils.ExoPlayerWrapper

/** Makes the player wrappers of the states that have no video yet. */
object PlayerFactory {
    /** A wrapper for the [cacheType] cache; it holds no player until a video is loaded. */
    fun createExoPlayer(cacheType: String): ExoPlayerWrapper = ExoPlayerWrapper()
}
