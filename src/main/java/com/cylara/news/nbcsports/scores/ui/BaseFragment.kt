package com.cylara.news.nbcsports.scores.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.InjectingViewModelFactory
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.newsApplication

/**
 * A fragment showing the view binding made by [inflate]. Its `@Inject` fields are filled on attach,
 * and its ViewModels are built with their constructor arguments.
 */
abstract class BaseFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : Fragment() {
    private var _binding: VB? = null

    /** The view's binding, from onCreateView until onDestroyView. */
    val binding: VB get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.newsApplication.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { _binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = InjectingViewModelFactory(requireContext().newsApplication, this, arguments)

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
