/*
 * Wraps a raw Int PIP state code, 0 by default; Loading uses Inactive(0) as its PIP state.
 */
package com.cylara.news.player.state

@JvmInline
value class Inactive(val state: Int = 0) : PIPState
