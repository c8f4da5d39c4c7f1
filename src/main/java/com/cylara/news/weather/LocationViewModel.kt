package com.cylara.news.weather

import android.Manifest
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.network.ApiClient
import com.cylara.news.network.ApiResult
import com.cylara.news.newsApplication
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl

/** The user's weather locations and the city search (activity-scoped). */
class LocationViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application.newsApplication
    private val store = app.get(SavedLocationStore::class.java)
    private val locationHelper = app.get(LocationHelper::class.java)
    private val configUtils = app.get(ConfigUtils::class.java)
    private val apiClient = app.get(ApiClient::class.java)

    /** Saved locations in the user's order. */
    val savedLocations: LiveData<List<SavedLocation>> = store.locations

    /** The selected location; emits again only when another place (or position) is selected. */
    val selectedLocation: LiveData<SavedLocation> = MediatorLiveData<SavedLocation>().apply {
        addSource(store.locations) { list ->
            val selected = list.firstOrNull { it.isSelected } ?: list.firstOrNull { it.isActive } ?: return@addSource
            val old = value
            if (old == null || old.locationKey != selected.locationKey ||
                old.latitude != selected.latitude || old.longitude != selected.longitude
            ) value = selected
        }
    }

    private val searchResults = MutableLiveData<ApiResult<ArrayList<SavedLocation>>>()
    private var searchJob: Job? = null
    private var currentLocationRequested = false

    /** True while the device's position is on, allowed and the selected location. */
    val gpsEnabled: Boolean
        get() = store.all.any { LocationTypes.isCurrentLocation(it) && it.isActive && it.isSelected } &&
            locationHelper.hasLocationPermission(app) && locationHelper.isLocationEnabled(app)

    fun setCurrentLocationRequested(requested: Boolean) {
        currentLocationRequested = requested
    }

    fun isCurrentLocationRequested(): Boolean = currentLocationRequested

    fun getSearchResults(): LiveData<ApiResult<ArrayList<SavedLocation>>> = searchResults

    /** Loading, then the backend's places whose name starts with [query]; a blank query clears. */
    fun search(query: String) {
        searchJob?.cancel()
        if (query.isBlank()) {
            searchResults.value = ApiResult.ApiSuccess(arrayListOf())
            return
        }
        searchResults.value = ApiResult.ApiLoading
        val url = configUtils.apiBaseUrl.toHttpUrl().newBuilder().addPathSegments("locations/search")
            .addQueryParameter("q", query.trim()).build().toString()
        searchJob = viewModelScope.launch {
            searchResults.value = apiClient.get<ArrayList<SavedLocation>>(url, object : TypeToken<ArrayList<SavedLocation>>() {}.type)
        }
    }

    fun selectLocation(location: SavedLocation) {
        store.save(store.all.map { it.copy(isSelected = it.locationKey == location.locationKey) })
    }

    /** Adds [location] as a user-added one (once per key); the result emits when it is stored. */
    fun saveLocation(location: SavedLocation): LiveData<SavedLocation> {
        val saved = store.all.firstOrNull { it.locationKey == location.locationKey }
            ?: location.copy(type = LocationTypes.USER_ADDED, isSelected = false, isActive = true)
                .also { store.save(store.all + it) }
        return MutableLiveData(saved)
    }

    /** Removes a deletable location; when it was selected, the first active one is selected. */
    fun deleteLocation(location: SavedLocation) {
        if (!location.isDeletable()) return
        val rest = store.all.filterNot { it.locationKey == location.locationKey }
        val wasSelected = store.all.any { it.locationKey == location.locationKey && it.isSelected }
        val firstActive = rest.firstOrNull { it.isActive }
        store.save(if (wasSelected) rest.map { it.copy(isSelected = it === firstActive) } else rest)
    }

    /** Stores the changed [location] (alert state and the like) in place. */
    fun updateLocation(location: SavedLocation) {
        store.save(store.all.map { if (it.locationKey == location.locationKey) location.copy(order = it.order) else it })
    }

    fun reorderLocations(locations: ArrayList<SavedLocation>) {
        val keys = locations.map { it.locationKey }
        store.save(store.all.sortedBy { keys.indexOf(it.locationKey).let { i -> if (i < 0) Int.MAX_VALUE else i } })
    }

    /**
     * Asks for the location permission when it is missing, asks to turn location on when it is off,
     * else reads the device's position and stores it as the current location, selected. [onResult]
     * gets whether a position was stored; it isn't called while a launcher is asking.
     */
    fun requestCurrentLocation(
        fragment: Fragment,
        permissionLauncher: ActivityResultLauncher<Array<String>>,
        resolutionLauncher: ActivityResultLauncher<IntentSenderRequest>,
        onResult: (Boolean) -> Unit,
    ) {
        val context = fragment.requireContext()
        when {
            !locationHelper.hasLocationPermission(context) -> permissionLauncher.launch(LocationHelper.FOREGROUND_PERMISSIONS)
            !locationHelper.isLocationEnabled(context) -> {
                val intent = PendingIntent.getActivity(
                    context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE,
                )
                resolutionLauncher.launch(IntentSenderRequest.Builder(intent).build())
            }
            else -> locationHelper.getDeviceLocation(context) { location ->
                onResult(location != null)
                if (location != null) store.saveCurrentLocation(location.latitude, location.longitude, select = true)
            }
        }
    }

    /** Asks for background location when it is missing; [onGranted] runs when it is already there. */
    fun requestBackgroundLocation(fragment: Fragment, launcher: ActivityResultLauncher<String>, onGranted: () -> Unit) {
        if (locationHelper.hasBackgroundPermission(fragment.requireContext())) onGranted()
        else launcher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }
}
