package com.cylara.news.utils

import android.content.res.Resources

object MarketUtils {
    /** A screen whose smallest width is at least 600dp is a tablet. */
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}
