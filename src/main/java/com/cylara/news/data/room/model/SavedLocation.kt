package com.cylara.news.data.room.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A location the user keeps for weather: the device's, the market's or one added from search. */
@Parcelize
data class SavedLocation(
    val name: String = "",
    val region: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val locationKey: String? = null,
    val type: String = LocationTypes.USER_ADDED,
    var isSelected: Boolean = false,
    var isActive: Boolean = true,
    /** Place in the user's list, 0 first. */
    var order: Int = 0,
    /** Whether weather alerts are on for this location. */
    var alertsEnabled: Boolean = false,
) : Parcelable {
    fun displayName(): String = if (region.isNullOrEmpty()) name else "$name, $region"

    /** Only locations the user added can be deleted. */
    fun isDeletable(): Boolean = type == LocationTypes.USER_ADDED

    fun getAlertState(): Boolean = alertsEnabled
}

fun SavedLocation.isCurrentLocation(): Boolean = LocationTypes.isCurrentLocation(this)

object LocationTypes {
    const val CURRENT = "current"
    const val MARKET = "market"
    const val USER_ADDED = "user"

    /** The key of the device's location entry (the one a location-preferring view selects). */
    const val CURRENT_LOCATION_KEY = "TwcLocation 1"

    fun isCurrentLocation(location: SavedLocation): Boolean = location.type == CURRENT
    fun isMarketLocation(location: SavedLocation): Boolean = location.type == MARKET

    /** The device's entry before any device position is known: it has no place to report. */
    fun isUntracked(location: SavedLocation): Boolean = isCurrentLocation(location) && !location.isActive
}
