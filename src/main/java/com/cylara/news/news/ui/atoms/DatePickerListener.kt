package com.cylara.news.news.ui.atoms

import com.cylara.news.network.model.ScheduleDate

/** Told when a day of the date strip is selected; [adapterScroll] is true when the strip set it itself. */
interface DatePickerListener {
    fun onDateSelected(position: Int, date: ScheduleDate, adapterScroll: Boolean)
}
