package com.cylara.news.player.state

/**
 * Wraps a raw Int PIP state code. Loading holds the Inactive counterpart.
 */
@JvmInline
value class Active(val state: Int) : PIPState
