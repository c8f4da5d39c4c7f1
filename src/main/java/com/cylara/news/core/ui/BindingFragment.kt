package com.cylara.news.core.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.InjectingViewModelFactory
import com.cylara.news.newsApplication

/**
 * A fragment whose view is the binding made by [inflate]. [binding] exists between onCreateView
 * and onDestroyView; the `@Inject` fields are filled on attach, and ViewModels are built with
 * their constructor arguments.
 */
abstract class BindingFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : Fragment() {
    private var _binding: VB? = null
    val binding: VB get() = _binding ?: error("${javaClass.simpleName} has no view")

    fun isBindingAvailable(): Boolean = _binding != null

    override fun onAttach(context: Context) {
        context.newsApplication.inject(this)
        super.onAttach(context)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = InjectingViewModelFactory(requireContext().newsApplication, this, arguments)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { _binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
