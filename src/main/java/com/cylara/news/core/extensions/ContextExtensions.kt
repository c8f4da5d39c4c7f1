package com.cylara.news.core.extensions

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.cylara.news.appwidget.WeatherWidgetProvider
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.newsApplication
import com.cylara.news.weather.LocationUpdateUtils

/** What follows a change of the saved locations outside the weather screen. */
object ContextExtensions {
    /** Asks the weather widgets on the home screen to redraw (their provider's update broadcast). */
    @Suppress("UNUSED_PARAMETER")
    fun updateWidgets(context: Context, preferenceStorage: PreferenceStorage) {
        val ids = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WeatherWidgetProvider::class.java))
        if (ids.isEmpty()) return
        context.sendBroadcast(
            Intent(context, WeatherWidgetProvider::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids),
        )
    }

    /** A location was picked: the widgets follow the selection. */
    fun saveLocationSelection(context: Context, preferenceStorage: PreferenceStorage) =
        updateWidgets(context, preferenceStorage)

    /** The device's location is now in use: keep it current periodically and redraw the widgets. */
    fun updateLocationSetting(context: Context, preferenceStorage: PreferenceStorage) {
        context.newsApplication.get(LocationUpdateUtils::class.java).scheduleLocationUpdates()
        updateWidgets(context, preferenceStorage)
    }
}
