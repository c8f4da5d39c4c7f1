package com.cylara.news.player.state

/**
 * PIP state while a video is launching; always created with state 1.
 */
@JvmInline
value class Launching(val state: Int = 1) : PIPState
