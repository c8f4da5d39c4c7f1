/*
 * The weather widget is redrawn by a background job. onUpdate or refresh enqueues
 * WeatherWidgetWorker under one unique name. The worker picks the selected saved location, fetches
 * its current weather from the backend, fills a RemoteViews, and posts the update to every widget
 * of this provider on the main thread. All services come from NewsApplication.get.
 */
package com.cylara.news.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.formatNumber
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.network.ApiClient
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.WeatherData
import com.cylara.news.newsApplication
import com.cylara.news.weather.SavedLocationStore
import com.nbcuni.telemundostation.telemundo39.R
import kotlinx.coroutines.runBlocking

/** The home-screen weather widget: the selected saved location and its current weather. */
class WeatherWidgetProvider : AppWidgetProvider() {
    /**
     * The given ids are ignored, because the worker redraws every id registered for this provider.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        refresh(context, WorkManager.getInstance(context))

    /** Redraws every weather widget from the saved locations, in a job of [workManager]. */
    fun refresh(context: Context, workManager: WorkManager) {
        // REPLACE cancels any job still queued or running under WORK_NAME. A burst of refreshes
        // therefore ends in one redraw from the latest request.
        workManager.enqueueUniqueWork(
            WORK_NAME, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<WeatherWidgetWorker>().build(),
        )
    }

    class WeatherWidgetWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            val context = applicationContext
            // With no selected location, no widget is touched and the job still succeeds. Widgets
            // keep whatever they last showed.
            val location = context.newsApplication.get(SavedLocationStore::class.java).all
                .firstOrNull { it.isSelected } ?: return Result.success()
            val views = RemoteViews(context.packageName, R.layout.widget_weather)
            views.setTextViewText(
                R.id.widgetLocation,
                if (LocationTypes.isCurrentLocation(location)) context.getString(R.string.current_location)
                else location.displayName(),
            )
            views.setTextViewText(R.id.widgetWeather, currentWeather(location.latitude, location.longitude))
            // Posted: widget hosts take updates from any thread, the test host only on its main one.
            Handler(Looper.getMainLooper()).post {
                val manager = AppWidgetManager.getInstance(context)
                manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, WeatherWidgetProvider::class.java)), views)
            }
            // Reported as success even when the weather fetch failed, so WorkManager does not
            // retry the job.
            return Result.success()
        }

        /** "72° Sunny" (in °C with metric units) from the backend's weather; empty when it fails. */
        private fun currentWeather(latitude: Double, longitude: Double): String {
            val app = applicationContext.newsApplication
            val url = app.get(ConfigUtils::class.java).weatherUrl(latitude, longitude)
            // runBlocking holds the worker's background thread until the suspending request
            // finishes, because doWork must return its result synchronously.
            val result = runBlocking { app.get(ApiClient::class.java).get<WeatherData>(url, WeatherData::class.java) }
            // Any result other than success, or a response without current conditions, gives "".
            // The weather line is then left blank.
            val current = (result as? ApiResult.ApiSuccess)?.data?.current ?: return ""
            val metric = app.get(PreferenceStorage::class.java).useMetricUnits()
            // formatNumber rounds to a whole number, so 72.4 becomes "72" and the text is "72°
            // Sunny". With a null phrase it is just "72°"; with no temperature, only the phrase.
            val temperature = (if (metric) current.temperatureMetric() else current.temperatureImperial())?.formatNumber()
            return listOfNotNull(temperature?.let { "$it°" }, current.phrase).joinToString(" ")
        }
    }

    companion object {
        /**
         * The unique work name, shared by every refresh so they replace one another.
         */
        const val WORK_NAME = "weather_widget_refresh"
    }
}
