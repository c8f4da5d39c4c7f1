/*
 * Binds the scores screen: a tab strip, a divider and a ViewPager2. The tab strip comes from an
 * included layout and gets its own binding, whose root is the TabLayout itself.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.cylara.news.home.R
import com.google.android.material.tabs.TabLayout

/** View binding of `res/layout/fragment_scores.xml`. */
class FragmentScoresBinding private constructor(
    private val rootView: View,
    val tabLayout: ScoreTabsBinding,
    val tabDivider: View,
    val viewPager: ViewPager2,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates detached, attaches only when asked, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScoresBinding {
            val root = inflater.inflate(R.layout.fragment_scores, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The include's root is cast to TabLayout inside ScoreTabsBinding.bind, so that include
         * must have a TabLayout as its root.
         */
        fun bind(view: View) = FragmentScoresBinding(
            view,
            ScoreTabsBinding.bind(view.findViewById(R.id.tabLayout)),
            view.findViewById(R.id.tabDivider),
            view.findViewById(R.id.viewPager),
        )
    }
}

/** View binding of `res/layout/score_tabs.xml` (included in fragment_scores). */
class ScoreTabsBinding private constructor(val tabs: TabLayout) : ViewBinding {
    override fun getRoot(): TabLayout = tabs

    companion object {
        /**
         * Throws ClassCastException for any other root view.
         */
        fun bind(view: View) = ScoreTabsBinding(view as TabLayout)
    }
}
