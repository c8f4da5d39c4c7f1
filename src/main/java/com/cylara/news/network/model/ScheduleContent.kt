package com.cylara.news.network.model

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize

/** A league's schedule: each day's games, in the backend's order. */
data class ScheduleContent(val schedule: Map<Date, List<Game>?>? = null) : ContentItem

/** A day of the date strip; kept in SavedStateHandle, so Parcelable. */
@Parcelize
data class ScheduleDate(val dayName: String, val shortDate: String, val date: Date?) : Parcelable
