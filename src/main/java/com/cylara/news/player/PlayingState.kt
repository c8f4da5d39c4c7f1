/*
 * Wraps one integer player state as a one-off player state.
 */
package com.cylara.news.player

data class PlayingState(val state: Int) : OneOffPlayerState
