/*
 * Finds the TextView that a Toolbar uses for its title or subtitle by scanning the toolbar's
 * direct children for a TextView whose text equals the current title or subtitle.
 */
package com.cylara.news.core.utils

import android.text.TextUtils
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

object ToolbarUtils {
    fun getSubtitleView(toolbar: Toolbar): TextView? {
        return getTextView(toolbar, toolbar.subtitle)
    }

    private fun getTextView(toolbar: Toolbar, text: CharSequence?): TextView? {
        for (view in toolbar.children) {
            if (view is TextView && TextUtils.equals(view.text, text)) {
                // Found the TextView showing the given text
                return view
            }
        }
        // Returns null when no direct child shows that text, since nested views are not searched.
        return null
    }

    fun getTitleView(toolbar: Toolbar): TextView? {
        return getTextView(toolbar, toolbar.title)
    }
}
