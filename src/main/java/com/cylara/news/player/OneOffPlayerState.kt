package com.cylara.news.player

/** A player state reported once, not kept. */
interface OneOffPlayerState
