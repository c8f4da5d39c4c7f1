package com.cylara.news.deeplink

import android.content.Intent
import com.cylara.news.network.model.config.TopNavItem

object DeepLinkResolver {
    /** The tab whose path ends the intent's data path ("localnews://scores/nfl" → path "/nfl"); 0 when none. */
    fun findTabIndex(topNav: List<TopNavItem>, intent: Intent?): Int {
        val path = intent?.data?.path?.trimEnd('/') ?: return 0
        return topNav.indexOfFirst { !it.path.isNullOrEmpty() && path.endsWith(it.path) }.coerceAtLeast(0)
    }
}
