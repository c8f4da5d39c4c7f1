package com.cylara.news.news.ui.model

/** An ad placement: its name ("BANNER AD", ...) and the ad unit the config gives it, if any. */
data class AdConfig(val name: String, val adUnit: String?)
