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
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.newsApplication
import com.cylara.news.weather.SavedLocationStore
import com.nbcuni.telemundostation.telemundo39.R

/** The home-screen weather widget: it shows the selected saved location. */
class WeatherWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        refresh(context, WorkManager.getInstance(context))

    /** Redraws every weather widget from the saved locations, in a job of [workManager]. */
    fun refresh(context: Context, workManager: WorkManager) {
        workManager.enqueueUniqueWork(
            WORK_NAME, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<WeatherWidgetWorker>().build(),
        )
    }

    class WeatherWidgetWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            val context = applicationContext
            val location = context.newsApplication.get(SavedLocationStore::class.java).all
                .firstOrNull { it.isSelected } ?: return Result.success()
            val views = RemoteViews(context.packageName, R.layout.widget_weather)
            views.setTextViewText(
                R.id.widgetLocation,
                if (LocationTypes.isCurrentLocation(location)) context.getString(R.string.current_location)
                else location.displayName(),
            )
            // Posted: widget hosts take updates from any thread, the test host only on its main one.
            Handler(Looper.getMainLooper()).post {
                val manager = AppWidgetManager.getInstance(context)
                manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, WeatherWidgetProvider::class.java)), views)
            }
            return Result.success()
        }
    }

    companion object {
        const val WORK_NAME = "weather_widget_refresh"
    }
}
