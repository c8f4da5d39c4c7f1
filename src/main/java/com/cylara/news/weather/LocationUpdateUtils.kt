package com.cylara.news.weather

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.newsApplication
import java.util.concurrent.TimeUnit

/** Keeps the current-location entry at the device's position: once now, and periodically. */
class LocationUpdateUtils(
    private val context: Context,
    private val locationHelper: LocationHelper,
    private val store: SavedLocationStore,
) {
    /** Reads the device's position once and stores it in the current-location entry. */
    fun requestLocationUpdate() {
        locationHelper.getDeviceLocation(context) { location ->
            if (location != null) store.saveCurrentLocation(location.latitude, location.longitude, select = false)
        }
    }

    /** Runs [requestLocationUpdate] every [INTERVAL_MINUTES] through WorkManager (kept if scheduled). */
    fun scheduleLocationUpdates() {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<LocationUpdateWorker>(INTERVAL_MINUTES, TimeUnit.MINUTES).build(),
        )
    }

    class LocationUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            applicationContext.newsApplication.get(LocationUpdateUtils::class.java).requestLocationUpdate()
            return Result.success()
        }
    }

    companion object {
        const val WORK_NAME = "location_updates"
        const val INTERVAL_MINUTES = 30L
    }
}
