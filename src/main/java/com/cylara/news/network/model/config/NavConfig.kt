package com.cylara.news.network.model.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The scores screen's tabs, from the app's config. */
@Parcelize
data class NavConfig(val navItems: List<TopNavItem>? = null) : Parcelable

/** One tab: its title, the deep-link [path] that selects it, and the scoreboard [url] it loads. */
@Parcelize
data class TopNavItem(val title: String? = null, val path: String? = null, val url: String? = null) : Parcelable
