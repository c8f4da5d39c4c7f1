package com.cylara.news.weather

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cylara.news.config.ConfigUtils
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The user's saved locations, kept as one JSON list in SharedPreferences. A first start holds the
 * device's entry (inactive until a position is known) and the market's default location, selected.
 */
class SavedLocationStore(context: Context, private val configUtils: ConfigUtils) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val _locations = MutableLiveData(load())

    /** The list in the user's order; every change emits a new list. */
    val locations: LiveData<List<SavedLocation>> = _locations

    val all: List<SavedLocation> get() = _locations.value.orEmpty()

    /** Stores [list] (copied, in its order) and emits it (posted when called off the main thread). */
    @Synchronized
    fun save(list: List<SavedLocation>) {
        val ordered = list.mapIndexed { index, location -> location.copy(order = index) }
        prefs.edit().putString(KEY_LOCATIONS, gson.toJson(ordered)).apply()
        if (Looper.myLooper() == Looper.getMainLooper()) _locations.value = ordered else _locations.postValue(ordered)
    }

    /** Puts the device's position into its entry, makes it active and, when [select], selected. */
    fun saveCurrentLocation(latitude: Double, longitude: Double, select: Boolean) {
        val current = SavedLocation(
            latitude = latitude, longitude = longitude, locationKey = LocationTypes.CURRENT_LOCATION_KEY,
            type = LocationTypes.CURRENT, isActive = true,
        )
        val others = all.filterNot { LocationTypes.isCurrentLocation(it) }
        val old = all.firstOrNull { LocationTypes.isCurrentLocation(it) }
        val entry = current.copy(isSelected = select || old?.isSelected == true, alertsEnabled = old?.alertsEnabled == true)
        save(listOf(entry) + if (select) others.map { it.copy(isSelected = false) } else others)
    }

    private fun load(): List<SavedLocation> {
        val json = prefs.getString(KEY_LOCATIONS, null)
            ?: return defaults()
        val type = object : TypeToken<List<SavedLocation>>() {}.type
        return gson.fromJson<List<SavedLocation>>(json, type).sortedBy { it.order }
    }

    private fun defaults(): List<SavedLocation> {
        val current = SavedLocation(
            locationKey = LocationTypes.CURRENT_LOCATION_KEY, type = LocationTypes.CURRENT, isActive = false,
        )
        val market = configUtils.config.configurations?.weather?.defaultLocation ?: return listOf(current)
        return listOf(
            current,
            SavedLocation(
                name = market.name.orEmpty(), latitude = market.latitude, longitude = market.longitude,
                locationKey = market.locationId, type = LocationTypes.MARKET, isSelected = true, order = 1,
            ),
        )
    }

    companion object {
        const val PREFS_NAME = "saved_locations"
        private const val KEY_LOCATIONS = "locations"
    }
}
