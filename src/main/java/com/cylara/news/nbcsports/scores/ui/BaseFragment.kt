package com.cylara.news.nbcsports.scores.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.core.ui.BindingFragment

/** A scores fragment: a [BindingFragment] that hears of the activity's new intents. */
abstract class BaseFragment<VB : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : BindingFragment<VB>(inflate) {
    fun isTablet(): Boolean = requireContext().isTablet()

    /** The activity got a new intent (a deep link) while this fragment is shown. */
    open fun onNewIntent(intent: Intent?) {}
}

/** A scoreboard page's base: a [BaseFragment] that knows when its data is stale. */
abstract class ScoreBaseFragment<VB : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : BaseFragment<VB>(inflate) {
    /** True once [refreshInterval] ms have passed since [lastUpdateTime] (always at first, when it is 0). */
    fun isRefreshDue(lastUpdateTime: Long, refreshInterval: Long): Boolean =
        System.currentTimeMillis() - lastUpdateTime >= refreshInterval
}
