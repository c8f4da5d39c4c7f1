package com.cylara.news.weather.settings

import android.content.Context
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.nbcuni.telemundostation.telemundo39.R

/** A saved (or searched) location's texts and alert toggle, for a list row or the add dialog. */
class LocationItemModel(
    context: Context,
    var location: SavedLocation,
    locationHelper: LocationHelper,
    private val listener: Listener? = null,
) {
    interface Listener {
        /** [alertToggled] is "on" or "off". */
        fun onAlertToggled(loc: SavedLocation, alertToggled: String)
    }

    val isCurrentLocation = LocationTypes.isCurrentLocation(location)

    val title: String =
        if (isCurrentLocation) context.getString(R.string.current_location) else location.displayName()

    /** The current location's row says whether it can be used; other rows have none. */
    val subtitle: String? = when {
        !isCurrentLocation -> null
        !locationHelper.hasLocationPermission(context) || !location.isActive -> context.getString(R.string.current_location_off)
        else -> context.getString(R.string.current_location_on)
    }

    /** The add dialog's question. */
    val addMessage: String = context.getString(R.string.add_location_msg, location.displayName())

    /** The alert switch's state. */
    var isAlertOn: Boolean = location.getAlertState()
        private set

    fun setAlertState(state: Boolean) {
        isAlertOn = state
    }

    /** The row's alert switch moved: keeps the state on the location and tells the listener. */
    fun toggleAlert(on: Boolean) {
        if (on == isAlertOn) return
        isAlertOn = on
        location = location.copy(alertsEnabled = on)
        listener?.onAlertToggled(location, if (on) "on" else "off")
    }
}
