/*
 * Hosts the scores tabs: each TopNavItem from the NavConfig argument becomes a ViewPager page, and
 * TabLayoutMediator takes the tab titles from those items. On view creation it saves scores as the
 * last page. If the activity intent carries data, it selects the matching tab, and new intents are
 * handled the same way. A tab-selection analytics listener is attached only between onResume and
 * onPause, and isActive stops posted deep-link work once the view is gone.
 */
package com.cylara.news.nbcsports.scores.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.setTabPadding
import com.cylara.news.deeplink.DeepLinkResolver
import com.cylara.news.home.databinding.FragmentScoresBinding
import com.cylara.news.network.model.config.NavConfig
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.news.HomePage
import com.cylara.news.nbcsports.scores.adapter.ScoreTabAdapter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ScoresFragment : BaseFragment<FragmentScoresBinding>(FragmentScoresBinding::inflate) {

    @Inject
    lateinit var preferenceStorage: PreferenceStorage
    @Inject
    lateinit var analyticsManager: AnalyticsManager
    @Inject
    lateinit var configUtils: ConfigUtils

    /**
     * Read from the arguments on every access; without an "args" parcelable there are no nav
     * items, so no tabs are set up.
     */
    private val navConfig get() = arguments?.getParcelable<NavConfig>("args")
    private val navItems get() = navConfig?.navItems
    private val topNavItems: List<TopNavItem>? get() = navItems
    /**
     * True from onViewCreated until onDestroyView.
     */
    private var isActive = false

    override fun onDestroyView() {
        isActive = false
        super.onDestroyView()
    }

    val tabSelectedListener = object: TabLayout.OnTabSelectedListener{
        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        // The position text is passed as both of the first two arguments and is also used to look
        // up the tab label.
        override fun onTabSelected(tab: TabLayout.Tab) {
            val position = tab.position.toString()
            analyticsManager.trackTabSelected(
                position,
                position,
                configUtils.getTabLabel(position),
                Template.SCORES,
                ContentType.SCORES,
                "scores"
            )
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }

    }

    override fun onPause() {
        super.onPause()
        // Paired with the add in onResume, so the listener is registered once per resume and
        // analytics are not sent while paused.
        binding.tabLayout.tabs.removeOnTabSelectedListener(tabSelectedListener)
    }

    override fun onResume() {
        super.onResume()
        binding.tabLayout.tabs.addOnTabSelectedListener(tabSelectedListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isActive = true
        preferenceStorage.lastPage = HomePage.SCORES.value
        if (isTablet()) {
            binding.tabDivider.visibility = View.VISIBLE
        }
        // Without nav items the pager has no adapter and deep links are not handled.
        val topNav = topNavItems ?: return
        setupTabs(topNav)
        if ( requireActivity().intent?.data!= null) {
            // Launched with a deep link: select the matching tab
            handleDeepLink(topNav, requireActivity().intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeepLink(topNavItems ?: return, intent)
    }

    private fun handleDeepLink(topNav: List<TopNavItem>, intent: Intent?) {
        // Posting defers the selection to the view's message queue, after the current setup has
        // finished. Because the block can run after the view is destroyed, selectTabFromIntent
        // checks isActive first.
        binding.viewPager.post { selectTabFromIntent(topNav, intent) }
    }

    private fun selectTabFromIntent(topNav: List<TopNavItem>, intent: Intent?) {
        if (!isActive) {
            return
        }
        val index = DeepLinkResolver.findTabIndex(topNav, intent)
        binding.viewPager.currentItem = index
    }

    private fun setupTabs(topNav: List<TopNavItem>) {
        binding.viewPager.apply {
            adapter = ScoreTabAdapter(this@ScoresFragment, topNav)
        }
        TabLayoutMediator(binding.tabLayout.tabs, binding.viewPager) { tab, position ->
            tab.text = topNav[position].title
        }.attach()
        binding.tabLayout.tabs.apply {
            setTabPadding(DEFAULT_TAB_PADDING.dpToPx())
            // Tabs are fixed-width on tablets and scrollable on phones.
            tabMode = if (isTablet()) {
                TabLayout.MODE_FIXED
            } else {
                TabLayout.MODE_SCROLLABLE
            }
        }
    }

    companion object {
        private const val DEFAULT_TAB_PADDING = 6
    }
}
