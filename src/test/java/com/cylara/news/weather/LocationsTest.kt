/*
 * Robolectric tests for saved weather locations. They cover the view model's save, delete, select,
 * reorder, search and current-location flows, checked against both its LiveData and a fresh read
 * of SavedLocationStore. They also cover the add and message dialogs, the list adapter's alert
 * switch and drag rules, and the widget refresh that runs through WorkManager. Network calls reach
 * MockWebServer because ConfigUtils.apiBaseUrl is pointed at it. Each test starts from two
 * locations, the current-location entry first and then the market entry "miami", which is where
 * the counts and row positions below come from.
 */
package com.cylara.news.weather

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cylara.news.NewsApplication
import com.cylara.news.appwidget.WeatherWidgetProvider
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.network.ApiResult
import com.cylara.news.weather.settings.AddLocationFragment
import com.cylara.news.weather.settings.LocationItemModel
import com.cylara.news.weather.settings.LocationListAdapter
import com.cylara.news.weather.settings.LocationTouchCallback
import com.cylara.news.weather.settings.MessageDialogFragment
import com.nbcuni.telemundostation.telemundo39.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationsTest {
    private lateinit var app: NewsApplication
    private lateinit var activity: FragmentActivity
    private lateinit var viewModel: LocationViewModel
    private val austin = SavedLocation("Austin", "TX", 30.27, -97.74, "austin-tx")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun locations() = viewModel.savedLocations.value!!
    /**
     * Builds a new store on each call, so assertions see what was written, apart from the view
     * model's LiveData.
     */
    private fun stored() = SavedLocationStore(app, app.get(ConfigUtils::class.java)).all
    /**
     * Fails unless exactly one market location exists.
     */
    private fun market() = locations().single { LocationTypes.isMarketLocation(it) }

    /** Records what it is asked to launch, as the system's launcher would receive it. */
    private class RecordingLauncher<I> : ActivityResultLauncher<I>() {
        val launched = ArrayList<I>()
        override fun launch(input: I, options: ActivityOptionsCompat?) { launched.add(input) }
        override fun unregister() = Unit
        override fun getContract(): ActivityResultContract<I, *> = throw UnsupportedOperationException()
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as NewsApplication
        // The default ViewModel factory keeps the first Application of the process in a static;
        // Robolectric makes a new one per test, so the cached factory is dropped.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        viewModel = ViewModelProvider(activity).get(LocationViewModel::class.java)
        // Gives selectedLocation an active observer so its value gets filled in; the tests read
        // .value directly.
        viewModel.selectedLocation.observe(activity) {}
    }

    @Test
    fun savingASearchedCityAddsItAndTheAddDialogDismissesOnceSaved() {
        assertEquals("the market's location comes first from the config", "Miami, FL", market().displayName())
        var dismissed = false
        AddLocationFragment.newInstance(austin).setDismissListener { dismissed = true }
            .show(activity.supportFragmentManager, "add")
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("add")!!
        assertEquals("Austin, TX", dialog.requireView().findViewById<TextView>(R.id.locationName).text)
        dialog.requireView().findViewById<android.view.View>(R.id.addButton).performClick()
        // Idling lets the save and the dismissal run before they are checked.
        idle()
        assertTrue(dismissed)
        assertNull(activity.supportFragmentManager.findFragmentByTag("add"))
        val saved = stored().single { it.locationKey == "austin-tx" }
        assertEquals(LocationTypes.USER_ADDED, saved.type)
        // After the save, the LiveData list and the stored list must hold the same entries.
        assertEquals(locations(), stored())
    }

    @Test
    fun deletesOnlyDeletableLocationsAndReselectsWhenTheSelectedOneGoes() {
        viewModel.saveLocation(austin)
        viewModel.selectLocation(austin)
        assertFalse(market().isDeletable())
        // The market location is not deletable, so this delete is ignored and three locations
        // remain.
        viewModel.deleteLocation(market())
        assertEquals(3, locations().size)
        viewModel.deleteLocation(locations().single { it.locationKey == "austin-tx" })
        assertEquals(2, stored().size)
        // Deleting the selected Austin entry moves the selection to the market location.
        assertEquals("miami", viewModel.selectedLocation.value!!.locationKey)
    }

    @Test
    fun selectingALocationSelectsItAndRefreshesTheWidget() {
        // The widget is registered through the shadow, so the provider has an id to update.
        val widgetId = shadowOf(AppWidgetManager.getInstance(app))
            .createWidget(WeatherWidgetProvider::class.java, R.layout.widget_weather)
        viewModel.saveLocation(austin)
        viewModel.selectLocation(austin)
        assertEquals("austin-tx", viewModel.selectedLocation.value!!.locationKey)
        assertEquals(listOf("austin-tx"), stored().filter { it.isSelected }.map { it.locationKey })

        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"current":{"temperature":"72","temperatureCelsius":"22","phrase":"Sunny"}}"""))
        app.get(ConfigUtils::class.java).apiBaseUrl = server.url("/").toString()
        val workManager = WorkManager.getInstance(app)
        app.get(WeatherWidgetProvider::class.java).refresh(app, workManager)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls until every work entry under WORK_NAME has SUCCEEDED or 10 seconds pass; a timeout
        // ends the loop and leaves the failure to the assertions.
        while (workManager.getWorkInfosForUniqueWork(WeatherWidgetProvider.WORK_NAME).get()
                .any { it.state != WorkInfo.State.SUCCEEDED } && System.currentTimeMillis() < deadline
        ) {
            idle() // WorkManager starts a worker on the main thread
            Thread.sleep(20)
        }
        idle()
        val view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
        assertEquals("Austin, TX", view.findViewById<TextView>(R.id.widgetLocation).text.toString())
        assertEquals("72° Sunny", view.findViewById<TextView>(R.id.widgetWeather).text.toString())
        // The request carries Austin's coordinates, which shows the widget follows the selected
        // location.
        assertEquals("/weather?lat=30.27&lng=-97.74", server.takeRequest().path)
        server.shutdown()
    }

    @Test
    fun reorderingPersistsTheOrder() {
        viewModel.saveLocation(austin)
        // From [current, miami, austin], the reversed order is stored, and order is renumbered 0,
        // 1, 2.
        viewModel.reorderLocations(ArrayList(locations().reversed()))
        assertEquals(listOf("austin-tx", "miami", LocationTypes.CURRENT_LOCATION_KEY), stored().map { it.locationKey })
        assertEquals(listOf(0, 1, 2), stored().map { it.order })
    }

    @Test
    fun anAlertToggleInTheListIsStoredAndReported() {
        val reported = ArrayList<String>()
        // Stores the change through updateLocation as a screen would, and records the key with the
        // reported toggle.
        val listener = object : LocationItemModel.Listener {
            override fun onAlertToggled(loc: SavedLocation, alertToggled: String) {
                viewModel.updateLocation(loc)
                reported.add("${loc.locationKey} $alertToggled")
            }
        }
        val rowListener = object : LocationListAdapter.Listener {
            override fun onLocationsReordered(locations: ArrayList<SavedLocation>) = Unit
            override fun onRequestLocation(forceGps: Boolean) = Unit
            override fun onDeleteLocation(location: SavedLocation) = Unit
            override fun onLocationSelected(location: SavedLocation) = Unit
        }
        val adapter = LocationListAdapter(rowListener, isWeatherAlerts = true)
        adapter.setItems(locations().map { LocationItemModel(activity, it, LocationHelper(), listener) })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        idle()
        // Row 1 is "miami"; clicking its switch should report "on" and store the alert state.
        list.getChildAt(1).findViewById<SwitchCompat>(R.id.alertSwitch).performClick()
        assertEquals(listOf("miami on"), reported)
        assertTrue(stored().single { it.locationKey == "miami" }.getAlertState())
    }

    @Test
    fun rowsDragOnlyWhileOrganizingAndADragReportsTheNewOrder() {
        val reordered = ArrayList<List<String?>>()
        val rowListener = object : LocationListAdapter.Listener {
            override fun onLocationsReordered(locations: ArrayList<SavedLocation>) { reordered.add(locations.map { it.locationKey }) }
            override fun onRequestLocation(forceGps: Boolean) = Unit
            override fun onDeleteLocation(location: SavedLocation) = Unit
            override fun onLocationSelected(location: SavedLocation) = Unit
        }
        val adapter = LocationListAdapter(rowListener, isWeatherAlerts = false)
        adapter.setItems(locations().map { LocationItemModel(activity, it, LocationHelper()) })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        idle()
        val callback = LocationTouchCallback(adapter)
        val first = list.findViewHolderForAdapterPosition(0)!!
        // Zero flags before organizing mean the row can be neither dragged nor swiped.
        assertEquals(0, callback.getMovementFlags(list, first))
        // Both the adapter's organizing mode and the callback's drag switch are turned on; idling
        // then rebinds the rows.
        adapter.setOrganizing(true)
        callback.setDragEnabled(true)
        idle()
        val dragged = list.findViewHolderForAdapterPosition(0)!!
        assertTrue(callback.getMovementFlags(list, dragged) != 0)
        // Moving row 0 onto row 1 swaps them; together with clearView, exactly one new order is
        // reported.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, dragged)
        assertEquals(listOf(listOf("miami", LocationTypes.CURRENT_LOCATION_KEY)), reordered)
    }

    @Test
    fun searchShowsLoadingThenTheMatchesAndABlankQueryClears() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""[{"name":"San Jose","region":"CA","latitude":37.34,"longitude":-121.89,"locationKey":"san-jose-ca"}]"""))
        app.get(ConfigUtils::class.java).apiBaseUrl = server.url("/").toString()
        viewModel.search("san")
        // search sets Loading at once, before any response arrives.
        assertEquals(ApiResult.ApiLoading, viewModel.getSearchResults().value)
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.getSearchResults().value is ApiResult.ApiLoading && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        val matches = (viewModel.getSearchResults().value as ApiResult.ApiSuccess).data
        assertEquals(listOf("San Jose, CA"), matches.map { it.displayName() })
        assertEquals("/locations/search?q=san", server.takeRequest().path)
        // A blank query sets an empty success right away, with no wait.
        viewModel.search(" ")
        assertEquals(ApiResult.ApiSuccess(arrayListOf<SavedLocation>()), viewModel.getSearchResults().value)
        server.shutdown()
    }

    @Test
    fun requestCurrentLocationAsksForThePermissionThenStoresTheDeviceLocationSelected() {
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val permissions = RecordingLauncher<Array<String>>()
        val resolution = RecordingLauncher<IntentSenderRequest>()
        val results = ArrayList<Boolean>()
        // Without the permission, the first call only launches the request, with fine location
        // first, and gives no result yet.
        viewModel.requestCurrentLocation(fragment, permissions, resolutionLauncher = resolution) { results.add(it) }
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), permissions.launched.single().take(1))
        assertTrue(results.isEmpty())

        // Grants the permission, enables GPS and feeds a fix, so the second call can finish.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.71; longitude = -74.01 })
        viewModel.requestCurrentLocation(fragment, permissions, resolutionLauncher = resolution) { results.add(it) }
        idle()
        assertEquals(listOf(true), results)
        val current = stored().single { LocationTypes.isCurrentLocation(it) }
        // The device's fix is stored as the current location, active and selected, and it is the
        // only selected entry.
        assertTrue(current.isActive && current.isSelected)
        assertEquals(40.71, current.latitude, 1e-6)
        assertEquals(listOf(current.locationKey), stored().filter { it.isSelected }.map { it.locationKey })
        // GPS is already enabled, so no settings resolution is launched.
        assertTrue(resolution.launched.isEmpty())
    }

    @Test
    fun messageDialogShowsItsMessageAndDismisses() {
        // The message passed in should show in the dialog, and the dismiss button should remove
        // it.
        MessageDialogFragment.newInstance("Can't delete").show(activity.supportFragmentManager, "msg")
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("msg")!!
        assertEquals("Can't delete", dialog.requireView().findViewById<TextView>(R.id.messageText).text)
        dialog.requireView().findViewById<android.view.View>(R.id.dismissButton).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("msg"))
    }
}
