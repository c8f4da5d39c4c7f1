/*
 * Shows the scoreboard for one top-nav item as a date picker strip above a list of score items,
 * with ad items built and loaded inside the list. The view model feeds two LiveData streams: date
 * picker items go to the picker, and a map from date to list items goes to the list. The fragment
 * takes one day's list from that map and passes it to ScoreAdapter, and a LoadingAdapter holds the
 * list until the first scoreboard arrives. A reload starts from swipe-to-refresh, which is wired
 * only between onStart and onStop, or from onResume once the time saved in onPause is too old.
 */
package com.cylara.news.nbcsports.scores.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cylara.news.ads.AdTemplateFactory
import com.cylara.news.ads.GoogleAdDownloader
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.core.extensions.isLargeLayout
import com.cylara.news.core.extensions.isWideScreen
import com.cylara.news.core.extensions.viewLifecycleLazy
import com.cylara.news.home.databinding.FragmentScoreCardBinding
import com.cylara.news.network.model.ScheduleDate
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.news.ui.adapter.ListItemAdapter
import com.cylara.news.news.ui.atoms.DatePickerListener
import com.cylara.news.news.ui.model.AdItem
import com.cylara.news.news.ui.model.DatePickerItem
import com.cylara.news.news.ui.model.ListItem
import com.cylara.news.nbcsports.scores.ScoreAdapter
import com.cylara.news.nbcsports.scores.ScoreViewModel
import com.cylara.news.nbcsports.scores.adapter.LoadingAdapter
import com.nbcuni.telemundostation.telemundo39.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

@AndroidEntryPoint
class ScoreCardFragment :
    ScoreBaseFragment<FragmentScoreCardBinding>(FragmentScoreCardBinding::inflate), DatePickerListener, ListItemAdapter.ItemListener {

    private val viewModel : ScoreViewModel by viewModels ()
    /**
     * Created lazily against the view lifecycle owner, so it is built only once the fragment's
     * view exists.
     */
    private val scoreAdapter by viewLifecycleLazy { ScoreAdapter(viewLifecycleOwner, this) }

    private val loadingAdapter by viewLifecycleLazy {
        LoadingAdapter()
    }

    /**
     * The private setter means only this class can change the picked date, and every change is
     * also pushed into the view model.
     */
    var datePickerItem: ScheduleDate? = null
        private set(value) {
            field = value
            viewModel.setDatePicker(value)
        }

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The nav item that newInstance stores becomes the view model's selectedDay, and its url
        // and title are later read by refreshScores and trackScreenView; with no such argument,
        // selectedDay is left unchanged.
        arguments?.getParcelable<TopNavItem>("args_top_nav")?.let { viewModel.selectedDay = it }
    }

    override fun onDestroyView() {
        binding.list.adapter = null // clear the adapter first
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // onResume compares this timestamp with the refresh interval to decide whether to reload.
        viewModel.lastUpdateTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            trackScreenView()
        }
        // The check is made by isRefreshDue against the view model's interval; the reloaded data
        // reaches the screen through scoresObserver.
        if (isRefreshDue(viewModel.lastUpdateTime, viewModel.getRefreshInterval())) {
            Timber.d("Refreshing scoreboard after time out")
            refreshScores()
        }
        // Re-applies the saved index so the picker matches the view model when the screen comes
        // back.
        binding.datePicker.selectPosition(viewModel.selectedIndex)
    }

    override fun onStart() {
        super.onStart()
        // The listener is set in onStart and cleared in onStop, so it can only trigger a reload
        // while the fragment is started.
        binding.swipeRefresh.setOnRefreshListener {
            refreshScores()
        }
    }

    override fun onStop() {
        super.onStop()
        binding.swipeRefresh.setOnRefreshListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.items.observe(viewLifecycleOwner, datePickerObserver)
        binding.datePicker.setDatePickerListener(this)
        viewModel.scoreBoardLiveData.observe(viewLifecycleOwner, scoresObserver)

        binding.list.let {
            // Shown until scoresObserver swaps in scoreAdapter on the first scoreboard delivery.
            it.adapter = loadingAdapter
            updateLayoutManager()
            it.addItemDecoration(ListItemDecoration(requireContext()))

            // Extra top padding is added only when the page is not the "today" page and the layout
            // is large.
            if (!viewModel.isToday() && requireContext().isLargeLayout()) {
                it.setPadding(it.paddingLeft,
                    it.resources.getDimensionPixelSize(R.dimen.league_list_top_padding),
                    it.paddingRight,
                    it.paddingBottom)
            }
        }
    }



    /**
     * Analytics are sent only when adapterScroll is false. If no scoreboard has been delivered
     * yet, the list is left as it is and scoresObserver fills it later.
     */
    override fun onDateSelected(position: Int, date: ScheduleDate, adapterScroll: Boolean) {

        datePickerItem = date
        viewModel.selectedIndex = position
        if (!adapterScroll) {
            // The view model's offset for this position, sent to analytics as text.
            val todayPositionOffset = viewModel.getTodayPositionOffset(position).toString()
            analyticsManager.trackScores(
                todayPositionOffset,
                Template.SCORES,
                ContentType.SCORES,
                title = viewModel.getSelectedDayTitle(),
                scoreBoardUrl = viewModel.getScoreBoardUrl(),
                league = viewModel.league?.id
            )
        }
        val scoreBoard = viewModel.scoreBoardLiveData.value
        scoreBoard?.let {
            if (viewModel.isListEmpty(it[date.date])) {
                updateEmptyState(true)
            } else {
                updateEmptyState(false)
                scoreAdapter.submitItems(buildItems(it[date.date]))
            }
        }
    }

    override fun onItemClicked(item: ListItem) {
    }

    override fun onItemViewed(item: ListItem) {
    }

    override fun onItemDismissed(item: ListItem) {
    }

    val selectedDatePickerItem: ScheduleDate?
        get() = viewModel.getSelectedDate()

    /**
     * Stops the swipe spinner and swaps out the loading adapter on first use. It then picks a day:
     * the first map key on the today page, otherwise the picked date, falling back to the first
     * key. elementAt(0) takes the first key in HashMap iteration order. With an empty map, date is
     * null, so items[date] is null and buildItems returns an empty list.
     */
    private val scoresObserver = Observer<HashMap<Date, ArrayList<ListItem>>> { items ->
        binding.swipeRefresh.isRefreshing = false
        if (binding.list.adapter is LoadingAdapter) {
            binding.list.adapter = scoreAdapter
        }
        val nonEmptyItems =
            if (items.isNotEmpty()) {
                items
            } else
                null

        // Today always shows the first day; otherwise the selected day, falling back to the first one
        val date = nonEmptyItems?.let {
            if (viewModel.isToday()) {
                it.keys.elementAt(0)
            } else {
                selectedDatePickerItem?.date ?: it.keys.elementAt(0)
            }
        }
        // items[date] is null when the map is empty or has no entry for the chosen date, and
        // isListEmpty decides what that means.
        updateEmptyState(viewModel.isListEmpty(items[date]))
        scoreAdapter.submitItems(
            buildItems(items[date]))
    }

    /**
     * Swipe-to-refresh is disabled while the empty message shows, so an empty day cannot be pulled
     * to reload.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            binding.list.visibility = View.GONE
            binding.noScoresAvailable.visibility = View.VISIBLE
            binding.swipeRefresh.isEnabled = false
        } else {
            binding.swipeRefresh.isEnabled = true
            binding.noScoresAvailable.visibility = View.GONE
            binding.list.visibility = View.VISIBLE
        }
    }

    /**
     * A null list gives an empty result. Each AdItem is replaced by a template item from
     * AdTemplateFactory, and its ad load starts at once. Other items are kept in their order.
     */
    private fun buildItems(data: List<ListItem>?): List<ListItem> {
        data ?: return emptyList()
        val scores = mutableListOf<ListItem>()
        data.mapTo(scores) {
            if (it is AdItem) {
                AdTemplateFactory.createAdItem(requireContext(), it)
                    .also(adDownloader::load)
            } else it
        }
        return scores
    }

    /**
     * One downloader is shared by every buildItems call for this fragment instance.
     */
    private val adDownloader = GoogleAdDownloader()

    /**
     * A null or empty list hides the picker and stops. Otherwise the picker gets the items, then
     * the view model's saved index as both its default and its current selection.
     */
    private val datePickerObserver = Observer<List<DatePickerItem>?> { it ->
        binding.datePicker.visibility = if (it != null && it.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (it.isNullOrEmpty()) {
            return@Observer
        }
        binding.datePicker.setDatePicker(it)
        binding.datePicker.setDefaultSelectedPosition(viewModel.selectedIndex)
        binding.datePicker.selectPosition(viewModel.selectedIndex)
    }

    private fun refreshScores() {
        // With no selectedDay or no url, nothing is loaded.
        viewModel.selectedDay?.url?.let {
            viewModel.loadScoreBoard(it)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    /**
     * Only tablets get a layout manager here: a staggered grid with 3 columns on wide screens and
     * 2 otherwise. It runs again on configuration changes so the column count follows the screen.
     */
    private fun updateLayoutManager() {
        if (isTablet()) {
            val isWideScreen = requireContext().isWideScreen()
            val spanCount = if (isWideScreen) {
                3
            } else {
                2
            }
            binding.list.layoutManager = StaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL)
        }
    }

    private fun trackScreenView() {
        val isToday = viewModel.isToday()
        // The title falls back to an empty string when there is no selectedDay.
        analyticsManager.trackScreen(isToday, scoreBoardUrl = viewModel.getScoreBoardUrl(), title = viewModel.selectedDay?.title ?: "")
    }

    companion object {
        /**
         * Stores the nav item under the key that onCreate reads back.
         */
        fun newInstance(navItem: TopNavItem) = ScoreCardFragment().apply {
            arguments = bundleOf("args_top_nav" to navItem)
        }
    }
}
