package com.cylara.news.player.state

/**
 * Wraps a raw Int PIP state code, 2 by default. Loading holds the Inactive counterpart.
 */
@JvmInline
value class Active(val state: Int = 2) : PIPState
