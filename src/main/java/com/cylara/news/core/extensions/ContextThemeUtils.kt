/*
 * True when the context's current configuration has its night-mode bits set to "yes".
 */
package com.cylara.news.core.extensions

import android.content.Context
import android.content.res.Configuration

object ContextThemeUtils {
    fun isDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
