package com.cylara.news.weather

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.core.ui.BindingFragment

/** A weather-screen fragment: a [BindingFragment] that knows whether its settings show as a side panel. */
abstract class BaseBindingFragment<VB : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BindingFragment<VB>(inflate) {
    /**
     * True where the weather screen shows its settings as a side panel instead of a bottom sheet:
     * on tablets, and in landscape, whose layout has no bottom sheets.
     */
    fun isTablet(): Boolean = requireContext().isTablet() ||
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** True where this fragment is not the one driving a bottom sheet (see [isTablet]). */
    fun isBottomSheet(): Boolean = isTablet()
}
