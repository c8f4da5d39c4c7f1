package com.cylara.news.core.extensions

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.children
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt

/** This many dp in pixels. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

val Int.dp: Int get() = dpToPx()

fun Int.asDp(): Int = dpToPx()

fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

/** A screen large enough for a multi-column list (a tablet in landscape or a large tablet). */
fun Context.isLargeLayout(): Boolean = resources.configuration.screenWidthDp >= 840

fun Context.isWideScreen(): Boolean = resources.configuration.screenWidthDp > resources.configuration.screenHeightDp

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/** Sets the start and end padding of every tab of this layout to [px]. */
fun TabLayout.setTabPadding(px: Int) {
    (getChildAt(0) as? ViewGroup)?.children?.forEach {
        it.setPaddingRelative(px, it.paddingTop, px, it.paddingBottom)
    }
}
