package com.cylara.news.network.model

import java.util.Date

/** A league's schedule: each day's games. */
data class ScheduleContent(val schedule: Map<Date, Any?>? = null) : ContentItem
