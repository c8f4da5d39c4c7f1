package com.cylara.news.weather.twcalerts

import android.content.Context
import androidx.work.WorkManager

/** The weather-alert background work, known by its unique work name [WORK_NAME]. */
class TwcAlertsManager(private val context: Context) {
    /** Cancels the pending alert work. */
    fun cancel() {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }

    companion object {
        const val WORK_NAME = "weather_alerts"
    }
}
