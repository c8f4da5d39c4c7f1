/*
 * Drives a score board screen. It fetches a score board from a URL built from the selected day,
 * maps the response into list items keyed by date and publishes them through LiveData. For the
 * today view, the response goes straight to the today mapper. For any other view, it first derives
 * a row of schedule dates from the first content item, points selectedIndex at the picked date and
 * posts those dates. The picked date is kept in the SavedStateHandle and falls back to the current
 * date.
 */
package com.cylara.news.nbcsports.scores

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.extensions.currentDate
import com.cylara.news.data.repository.ScoreRepository
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.ContentItem
import com.cylara.news.network.model.ScheduleDate
import com.cylara.news.network.model.ScheduleContent
import com.cylara.news.network.model.ScoreInfo
import com.cylara.news.network.model.config.TopNavItem
import com.cylara.news.news.ui.model.ListItem
import com.cylara.news.news.ui.model.ScheduleDateItem
import com.cylara.news.nbcsports.scores.utils.ScoreBoardMapper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.launch

class ScoreViewModel(private val repository: ScoreRepository,
    val savedStateHandle: SavedStateHandle,
    val configUtils: ConfigUtils) : ViewModel() {

    /**
     * Day-only key used to compare dates whatever their time of day, so 09:00 and 21:00 on the
     * same day give equal keys.
     */
    private val dayKeyFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    var league: ScoreInfo? = null
    var selectedDay: TopNavItem? = null

    var lastUpdateTime: Long = 0L
    /**
     * -1 means no date is chosen yet. toScheduleItems sets it only while it is still -1, and
     * loadScoreBoard overwrites it on every non-today load.
     */
    var selectedIndex: Int = -1
    val items = MutableLiveData<List<ScheduleDateItem>>()
    private val scoreBoardData = MutableLiveData<HashMap<Date, ArrayList<ListItem>>>()

    val scoreBoardLiveData: MutableLiveData<HashMap<Date, ArrayList<ListItem>>> get() = scoreBoardData

    /**
     * Returns how far position is from today's entry in items. For example, with today at index 3,
     * position 5 gives 2. If today is absent or items is unset, todayIndex is -1 and the result is
     * position + 1.
     */
    fun getTodayPositionOffset(position: Int): Int {
        val todayKey = dayKeyFormat.format(currentDate())
        val todayIndex = items.value?.indexOfFirst { item ->
            val date = item.scheduleDate.date!!
            todayKey == dayKeyFormat.format(date)
        } ?: -1
        return position - todayIndex
    }

    private fun toScheduleItems(items: ArrayList<ContentItem>?): List<ScheduleDateItem> {
        val result = mutableListOf<ScheduleDateItem>()

        // Only the first content item is read, and only if it is a ScheduleContent; otherwise the
        // result is empty.
        val item = items?.getOrNull(0)
        val schedule = item as? ScheduleContent

        // The dates are the schedule map's keys, and the map's iteration order sets the order of
        // the returned list.
        schedule?.schedule?.keys?.takeIf { it.isNotEmpty() }?.let { dateList ->
            val todayKey = dayKeyFormat.format(currentDate())

            dateList.forEachIndexed { index, date ->
                if (todayKey == dayKeyFormat.format(date)) {
                    // Keeps an index that is already set, so today does not replace an earlier
                    // choice.
                    if (selectedIndex == -1) {
                        selectedIndex = index
                    }
                }

                result.add(
                    ScheduleDateItem(
                        scheduleDate = ScheduleDate(
                            dayName = formatDayName(date),
                            shortDate = formatShortDate(date),
                            date = date
                        )
                    )
                )
            }
        }

        return result
    }

    private fun formatShortDate(date: Date): String {
        val sdf = SimpleDateFormat("M/d", Locale.getDefault())
        return sdf.format(date)
    }

    private fun formatDayName(date: Date): String {
        val sdf = SimpleDateFormat("EEE", Locale.getDefault())
        return sdf.format(date)
    }

    fun getSelectedDayTitle(): String {
        return selectedDay?.title ?: ""
    }

    fun getSelectedDate(): ScheduleDate {
        // Uses the date saved by setDatePicker if there is one, else builds one from the current
        // moment.
        return savedStateHandle["date_picker"] ?: run {
            val currentDate = currentDate()
            ScheduleDate(
                formatDayName(currentDate),
                formatShortDate(currentDate),
                currentDate
            )
        }
    }

    fun loadScoreBoard(url: String) {
        viewModelScope.launch {
            // Only a success result is handled; any other result leaves league and both LiveData
            // values unchanged.
            repository.fetchScoreBoard(url).let { result ->
                if (result is ApiResult.ApiSuccess) {
                    val response = result.data
                    league = response.scoreInfo
                    val contentItems = response.pagedContent?.items
                    val mappedList = if (isToday()) {
                        ScoreBoardMapper.toTodayScoreMap(contentItems, league)
                    } else {
                        val schedules = toScheduleItems(contentItems)
                        val selectedDate = getSelectedDate()
                        // Matches on the formatted day name and M/d text rather than on the Date,
                        // so the time of day and the year are ignored; the index is -1 when no
                        // schedule date matches.
                        selectedIndex =
                            schedules.indexOfFirst {
                                it.scheduleDate.dayName == selectedDate.dayName
                                        && it.scheduleDate.shortDate == selectedDate.shortDate }
                        items.postValue(schedules)
                        ScoreBoardMapper.toScoreMap(contentItems, league)
                    }
                    scoreBoardLiveData.postValue(mappedList)
                }
            }
        }
    }
    fun getScoreBoardUrl(): String {
        return configUtils.buildScoreBoardUrl(getSelectedDayTitle())
    }

    fun getRefreshInterval(): Long{
        return configUtils.refreshInterval()
    }

    fun isToday(): Boolean {
        // True only when the selected day's path contains "today"; a missing day or path gives
        // false.
        return selectedDay?.path?.contains("today")?:false
    }

    fun setDatePicker(value: ScheduleDate?) {
        savedStateHandle["date_picker"] = value
    }

    fun isListEmpty(listItemModels: ArrayList<ListItem>?): Boolean {
        return listItemModels.isNullOrEmpty()
    }
}
