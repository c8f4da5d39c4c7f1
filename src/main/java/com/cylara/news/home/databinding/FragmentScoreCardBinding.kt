/*
 * Binds a score card page: a date picker, a swipe-to-refresh container, the scores list and a view
 * for when no scores are available, all looked up once below the root.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.news.ui.atoms.DatePickerView

/** View binding of `res/layout/fragment_score_card.xml`. */
class FragmentScoreCardBinding private constructor(
    private val rootView: View,
    val datePicker: DatePickerView,
    val swipeRefresh: SwipeRefreshLayout,
    val list: RecyclerView,
    val noScoresAvailable: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates detached, adds the root to parent only when asked, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScoreCardBinding {
            val root = inflater.inflate(R.layout.fragment_score_card, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each view is found by id from the root and passed in constructor order.
         */
        fun bind(view: View) = FragmentScoreCardBinding(
            view,
            view.findViewById(R.id.datePicker),
            view.findViewById(R.id.swipeRefresh),
            view.findViewById(R.id.list),
            view.findViewById(R.id.noScoresAvailable),
        )
    }
}
