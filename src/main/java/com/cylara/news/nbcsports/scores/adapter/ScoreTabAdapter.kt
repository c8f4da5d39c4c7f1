/*
 * Creates a ScoreCardFragment for each nav item when its page is needed. The item list is fixed at
 * construction, so the tabs change only when a new adapter is built.
 */
package com.cylara.news.nbcsports.scores.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cylara.news.nbcsports.scores.ui.ScoreCardFragment
import com.cylara.news.network.model.config.TopNavItem

/** One scoreboard page per tab. */
class ScoreTabAdapter(fragment: Fragment, private val items: List<TopNavItem>) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment = ScoreCardFragment.newInstance(items[position])
}
