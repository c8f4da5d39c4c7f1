package com.cylara.news.news.ui.model

import com.cylara.news.network.model.ScheduleDate
import com.nbcuni.telemundostation.telemundo39.R

/** A row of a list: its view type and the layout that shows it. */
interface ListItem {
    fun getViewType(): Int
    fun getLayoutId(): Int
}

/** An ad placement in a list, named as in the config's ad units ("SCORES AD"). */
data class AdItem(val name: String) : ListItem {
    override fun getViewType(): Int = 20
    override fun getLayoutId(): Int = R.layout.layout_score_ad
}

/** A day of the date strip (also known to its callers as DatePickerItem and DatePickerViewModel). */
class ScheduleDateItem(val scheduleDate: ScheduleDate) {
    fun scheduleDate(): ScheduleDate? = scheduleDate
}

typealias DatePickerItem = ScheduleDateItem
typealias DatePickerViewModel = ScheduleDateItem
