/*
 * Binds the graph-type selector screen, whose root must be a FrameLayout; its three views are
 * found once when the binding is built, and backdrop may be absent.
 */
package com.cylara.news.home.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.weather.forecast.hourly.GraphTypeSelectionView

/** View binding of `res/layout/fragment_graph_type_selector.xml`. */
class FragmentGraphTypeSelectorBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val graphTypeSelection: GraphTypeSelectionView = rootView.findViewById(R.id.graph_type_selection)
    val backdrop: View? = rootView.findViewById(R.id.backdrop)
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Only bind exists, so the caller inflates the layout; any other root type throws.
         */
        fun bind(view: View): FragmentGraphTypeSelectorBinding = FragmentGraphTypeSelectorBinding(view as FrameLayout)
    }
}
