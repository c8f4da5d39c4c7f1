/*
 * Launches MainActivity under Robolectric on the weather page, with every backend call answered by
 * a local MockWebServer, and drives the weather fragment's radar map, bottom sheets, forecast and
 * location panels through clicks and back presses. setUp maps request paths to canned JSON and
 * replaces the "BASE/" placeholder with the server's root, so links in the answers point back at
 * the server. It also points ConfigUtils.apiBaseUrl at the server and stores the weather page as
 * the last page. Tests seed the app's PreferenceStorage and SavedLocationStore before launch(),
 * then poll with waitFor for answers that arrive on other threads, and find list rows by their
 * text.
 */
package com.cylara.news.weather

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.MainActivity
import com.cylara.news.NewsApplication
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.FragmentWeatherBinding
import com.cylara.news.home.databinding.FragmentWeatherForecastBinding
import com.cylara.news.news.HomePage
import com.cylara.news.videoplayer.PlayerFragment
import com.cylara.news.weather.forecast.WeatherForecastFragment
import com.cylara.news.weather.interactiveradar.settings.MapLayerSettingsFragment
import com.cylara.news.weather.settings.LocationSettingsFragment
import com.cylara.news.weather.settings.MessageDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.nbcuni.telemundostation.telemundo39.R
import com.weather.pangea.geom.LatLng
import com.wsi.mapsdk.map.WSIMapType
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

/** The weather screen as MainActivity shows it (J3-J7), with the backend served by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WeatherScreenTest {
    /**
     * Each test instance has its own server; setUp starts it and tearDown shuts it down only after
     * the activity is destroyed.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication() as NewsApplication
    /**
     * prefs and store are the application's own instances, so values a test writes before launch()
     * are what the launched screen reads, and later reads show what the screen saved.
     */
    private val prefs = app.get(PreferenceStorage::class.java)
    private val store = app.get(SavedLocationStore::class.java)
    private lateinit var activity: MainActivity
    /**
     * Null until launch(); the safe calls in tearDown skip the lifecycle steps when no activity
     * was built.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        // Routes by encoded path only, so query parameters such as coordinates never change the
        // answer, and any other path gets a 404. The BASE/ placeholder is replaced at each
        // request: "BASE/alerts/weather" becomes server.url("/alerts/weather"), which is the URL
        // the forecast test expects the web view to load.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/weather" -> MockResponse().setBody(WEATHER.replace("BASE/", server.url("/").toString()))
                "/weather/content" -> MockResponse().setBody(CONTENT.replace("BASE/", server.url("/").toString()))
                "/locations/search" -> MockResponse().setBody(SEARCH)
                "/video/forecast-1/smil" -> MockResponse().setBody(
                    "<smil><body><seq><video src=\"${server.url("/video/forecast-1/master.m3u8")}\"/></seq></body></smil>")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The dispatcher is in place before the server starts, and apiBaseUrl is set before any
        // test calls launch(), so the activity's first requests already reach this server.
        server.start()
        app.get(ConfigUtils::class.java).apiBaseUrl = server.url("/").toString()
        // Sets the page the launched activity starts on; weatherFragment() expects the primary
        // navigation fragment to be a WeatherFragment.
        prefs.lastPage = HomePage.WEATHER.value
    }

    /** The activity goes first, so that its player and loads release their connections. */
    @After
    fun tearDown() {
        // The lifecycle steps run in order, then idle() runs work posted during destroy before the
        // server goes away.
        controller?.pause()?.stop()?.destroy()
        idle()
        server.shutdown()
    }

    /**
     * The main looper is paused under Robolectric. idleFor moves its clock ahead by millis and
     * runs every task that falls due in that span, so delayed posts and animations up to that
     * length complete. Tests pass 1000 after actions that move a sheet.
     */
    private fun idle(millis: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper until [done] (backend answers arrive on other threads). */
    private fun waitFor(done: () -> Boolean) {
        // Runs at most 100 rounds of 100 ms of looper time plus a 20 ms real sleep, which is about
        // 10 s of looper time and 2 s of wall time. The sleep gives network threads time to post
        // their results. The condition is checked after each idle, so the loop returns as soon as
        // posted work has made it true.
        repeat(100) { idle(100); if (done()) return; Thread.sleep(20) }
        throw AssertionError("condition not met")
    }

    private fun launch(): WeatherFragment {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // controller is kept for tearDown and for recreate().
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        // Idling lets navigation attach the start fragment before weatherFragment() looks it up.
        idle()
        return weatherFragment()
    }

    /**
     * Looked up afresh on every call, because recreate() replaces the activity and its fragments.
     */
    private fun weatherFragment() = (activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as WeatherFragment

    /**
     * These getters query the child fragment manager on every read, so a test sees whichever
     * fragment the screen holds in that container at that moment; panel is null while its
     * container is empty.
     */
    private val WeatherFragment.forecast get() = childFragmentManager.findFragmentById(R.id.weatherForecast) as WeatherForecastFragment
    private val WeatherFragment.panel: Fragment? get() = childFragmentManager.findFragmentById(R.id.fragmentContainer)
    private val WeatherFragment.sheet get() = BottomSheetBehavior.from(binding.fragmentContainer)
    private val bottomNav get() = activity.findViewById<View>(R.id.bottomNavigation)

    /**
     * Only attached children are searched, so a row scrolled out of view is not found, and tests
     * scroll a list to its end first. An exact text match wins over a partial one: with rows
     * ["Tampa Bay"] and ["Tampa"], row("Tampa") returns the second row even though the first
     * contains the text.
     */
    private fun RecyclerView.row(text: String): View {
        idle()
        val rows = (0 until childCount).map { getChildAt(it) }
        // The failure message lists every attached row's texts with the adapter's item count,
        // visibility and height, which tells an empty adapter apart from a list that was never
        // laid out.
        return (rows.firstOrNull { text in it.texts() } ?: rows.firstOrNull { row -> row.texts().any { it.contains(text) } })
            ?: throw AssertionError("no row $text in ${(0 until childCount).map { getChildAt(it).texts() }} of ${adapter?.itemCount} shown=$isShown h=$height")
    }

    private fun RecyclerView.clickRow(text: String) {
        row(text).performClick()
        idle()
    }

    /** True when the whole of this view is on the screen. */
    private fun View.wholeOnScreen() = Rect().let { getGlobalVisibleRect(it) && it.height() == height && height > 0 }

    /**
     * Collects texts depth-first in child order. Any TextView subclass, such as a button or a
     * CheckedTextView, gives its text, and views that are neither a TextView nor a group add
     * nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * The preferences are written before launch, so the map reads them when it is first set up.
     * The expected results show the stored live_radar choice coming out as the default_layer
     * raster with smartRadarManager on, and a tap on the time selector moving from Future to Past
     * + Future.
     */
    @Test
    fun radarAppliesTheStoredLayerLegendOverlaysAndMapType() {
        prefs.selectedLayer = app.getString(R.string.live_radar)
        prefs.saveTimeDisplayMode("FUTURE")
        prefs.mapType = WSIMapType.DARK.title
        prefs.selectedOverlays = setOf("Roads")
        val fragment = launch()
        val map = fragment.binding.mapView
        // The raster layer is applied only after asynchronous loading, so the test waits for it
        // before checking anything.
        waitFor { map.wsiMap.activeRasterLayer != null }
        assertEquals(app.getString(R.string.default_layer), map.wsiMap.activeRasterLayer!!.name)
        assertTrue(map.smartRadarManager!!.isEnabled)
        assertEquals(WSIMapType.DARK, map.wsiMap.mapType)
        assertEquals(R.drawable.legendsradar_dark, shadowOf(fragment.binding.radarLegend.drawable).createdFromResId)
        assertEquals(listOf("Roads"), map.wsiMap.allGeoOverlays.filter { it.isTurnedOn(map) }.map { it.name })
        val timeMode = fragment.binding.radarTimeLine.findViewById<TextView>(R.id.selector)
        assertEquals("Radar · Future", timeMode.text.toString())
        timeMode.performClick()
        assertEquals("Radar · Past + Future", timeMode.text.toString())

        // A stored change of map type is applied to the map and its legend.
        prefs.mapType = WSIMapType.LIGHT.title
        // Only the stored preference changes here; one idle is enough for the map type and the
        // legend drawable to follow it.
        idle()
        assertEquals(WSIMapType.LIGHT, map.wsiMap.mapType)
        assertEquals(R.drawable.legendsradar_light, shadowOf(fragment.binding.radarLegend.drawable).createdFromResId)
    }

    @Test
    fun gpsButtonSelectsTheDeviceLocation() {
        // Permissions, provider state and a last known fix are all in place before launch, so the
        // GPS button can find the device at 40.7, -74.0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.7; longitude = -74.0; time = System.currentTimeMillis()
        })
        val fragment = launch()
        val map = fragment.binding.mapView.wsiMap
        // First waits for the startup marker at latitude 25.77, so the GPS tap does not race the
        // initial location load.
        waitFor { map.markers.any { it.position?.latitude == 25.77 } }
        fragment.binding.weatherHeader.currentLocation.performClick()
        waitFor { map.markers.any { it.position?.latitude == 40.7 } }
        // The extra second lets the selection be saved before the store is read; single() also
        // fails if more than one location is selected.
        idle(1000)
        assertEquals(LocationTypes.CURRENT, store.all.single { it.isSelected }.type)
        assertEquals(listOf(LatLng(40.7, -74.0)), map.markers.mapNotNull { it.position })
        assertEquals(R.drawable.ic_gps_selected,
            shadowOf(fragment.binding.weatherHeader.currentLocation.background).createdFromResId)
    }

    @Test
    fun fullScreenHidesTheForecastAndNavigationAndBackHalfExpands() {
        // The forecast sheet starts half expanded. Full screen hides it and moves the bottom
        // navigation down by its own height, off the screen, and system back reverses both.
        val fragment = launch()
        val forecast = BottomSheetBehavior.from(fragment.binding.weatherForecast)
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, forecast.state)
        fragment.binding.fullScreen.performClick()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, forecast.state)
        assertEquals(bottomNav.height.toFloat(), bottomNav.translationY)
        // Each info tap flips the legend's visibility, so the second tap brings the legend back.
        fragment.binding.infoButton.performClick()
        idle()
        assertEquals(View.GONE, fragment.binding.radarLegend.visibility)
        fragment.binding.infoButton.performClick()
        idle()
        assertEquals(View.VISIBLE, fragment.binding.radarLegend.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, forecast.state)
        assertEquals(0f, bottomNav.translationY)
    }

    @Test
    fun mapLayerPanelShowsTheChoiceClosesEachTimeAndLocationsCloseAfterIt() {
        val fragment = launch()
        repeat(2) { fragment.binding.fullScreen.performClick(); idle(1000) } // full screen, then the collapsed sheet
        // Opens the layer panel twice. The first pass picks SATELLITE_DARK and closes with done;
        // the second checks that this choice is still marked and closes with back. Each close must
        // hide the sheet.
        for (close in listOf("done", "back")) {
            fragment.binding.layerRecyclerView.clickRow(app.getString(R.string.more_layers))
            idle(1000)
            val panel = fragment.panel as MapLayerSettingsFragment
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, fragment.sheet.state)
            val list = panel.binding.recyclerView
            // Scrolls to the last row so that the map type rows are attached, since row() sees
            // attached children only.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // The chosen row is checked and its mark looks unlike another row's.
            fun assertChosen(chosen: WSIMapType, other: WSIMapType) {
                val (on, off) = listOf(chosen, other).map { list.row(it.title) as CheckedTextView }
                assertTrue(on.isChecked && !off.isChecked)
                // Compares the current drawable states of the two check marks, so checked and
                // unchecked rows must draw different marks.
                assertTrue(on.checkMarkDrawable!!.current.constantState != off.checkMarkDrawable!!.current.constantState)
            }
            if (close == "done") {
                // LIGHT is the chosen type on the first pass, because this test stores no mapType.
                assertChosen(WSIMapType.LIGHT, WSIMapType.DARK)
                list.clickRow(WSIMapType.SATELLITE_DARK.title)
                assertEquals(WSIMapType.SATELLITE_DARK, fragment.binding.mapView.wsiMap.mapType)
                panel.binding.doneButton.performClick()
            } else {
                assertChosen(WSIMapType.SATELLITE_DARK, WSIMapType.LIGHT)
                activity.onBackPressedDispatcher.onBackPressed()
            }
            idle(1000)
            assertEquals(BottomSheetBehavior.STATE_HIDDEN, fragment.sheet.state)
        }
        fragment.binding.weatherHeader.locations.performClick()
        idle(1000)
        val close = (fragment.panel as LocationSettingsFragment).binding.closeButton
        close.performClick()
        // A second tap while the panel slides down leaves it going down.
        assertEquals(BottomSheetBehavior.STATE_SETTLING, fragment.sheet.state)
        close.performClick()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, fragment.sheet.state)
    }

    @Test
    fun recreatedScreenKeepsTheRadarOutOfFullScreenInBothOrientations() {
        launch()
        // "+land" is applied on top of the current qualifiers, whereas "port" is given on its own.
        for (qualifiers in listOf("port", "+land")) { // portrait while the forecast sheet never slid, then turned
            RuntimeEnvironment.setQualifiers(qualifiers)
            // recreate() destroys and rebuilds the activity, so both the activity field and the
            // fragment are fetched again from the controller.
            controller!!.recreate()
            activity = controller!!.get()
            idle(1000)
            val fragment = weatherFragment()
            assertEquals(qualifiers == "+land", fragment.isLandscapeLayout())
            // A target position of 0 and an untranslated bottom navigation mean the radar came
            // back out of full screen.
            assertEquals(0f, fragment.binding.weather.targetPosition)
            assertEquals(0f, bottomNav.translationY)
        }
    }

    @Test
    fun forecastBindsTheWeatherAndItsTabs() {
        // Added to whatever the store already holds before launch. The later wait for two location
        // tabs counts this location together with the one already stored, and this location is the
        // one selected as tab 1.
        val user = SavedLocation("Orlando", "FL", 28.5, -81.4, "orlando")
        store.save(store.all + user)
        val fragment = launch()
        val forecast = fragment.forecast
        val binding = forecast.binding
        // The counts come from WEATHER's alert counts, 2 weather alerts and 1 school closing;
        // waiting on the first count means the forecast has been bound.
        waitFor { binding.weatherAlertsTab.weatherAlertsCount == 2 }
        assertEquals(1, binding.weatherAlertsTab.schoolClosingAlertsCount)
        val weatherTab = binding.weatherAlertsTab.findViewById<View>(R.id.weatherAlerts)
        val schoolTab = binding.weatherAlertsTab.findViewById<View>(R.id.schoolClosingAlerts)
        assertTrue(weatherTab.wholeOnScreen() && schoolTab.wholeOnScreen())

        // Each alerts tab shows its page; the back button and system back slide the forecast back.
        for ((tab, page) in listOf(weatherTab to "/alerts/weather", schoolTab to "/alerts/school")) {
            tab.performClick()
            idle()
            assertEquals(server.url(page).toString(), shadowOf(binding.webView).lastLoadedUrl)
            assertTrue(binding.webView.isShown)
            assertEquals(View.VISIBLE, binding.backButton!!.visibility)
            if (tab == weatherTab) binding.backButton!!.performClick() else activity.onBackPressedDispatcher.onBackPressed()
            idle(1000)
            assertEquals(0f, binding.weatherForecastView.translationY)
            assertEquals(View.GONE, binding.backButton!!.visibility)
        }

        // The video card plays in its container each time it is tapped.
        val card = binding.weatherForecastView.findViewById<View>(R.id.weather_video_card)
        // The card appears once /weather/content has returned the video item.
        waitFor { card.visibility == View.VISIBLE }
        // Tapped twice to check that a second tap plays again. The player fragment is looked up in
        // each round, so the check does not rely on the first round's instance. Its PlayerView
        // gets a player once the smil answer has been read.
        repeat(2) {
            card.performClick()
            idle()
            val player = forecast.childFragmentManager.findFragmentById(R.id.weather_video_player_container) as PlayerFragment
            waitFor { player.view?.findViewById<PlayerView>(R.id.video_player_view)?.player != null }
        }

        // A location tab selects that location.
        val tabs = binding.weatherForecastView.findViewById<TabLayout>(R.id.locationsList)
        waitFor { tabs.tabCount == 2 }
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals("orlando", store.all.single { it.isSelected }.locationKey)
    }

    @Test
    fun locationSettingsSearchAddDeleteSelectOrganizeAndClose() {
        val fragment = launch()
        fragment.binding.weatherHeader.locations.performClick()
        idle(1000)
        val settings = fragment.panel as LocationSettingsFragment
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, fragment.sheet.state)
        val b = settings.binding

        // Search, then add a result.
        b.searchBoxLayout.searchView.requestFocus()
        b.searchBoxLayout.searchView.setText("Orl")
        waitFor { b.searchList.recyclerView.adapter!!.itemCount == 1 }
        b.searchList.recyclerView.clickRow("Orlando")
        // The add view comes from the newest of the panel's child fragments, taken right after the
        // tap on the result.
        val add = settings.childFragmentManager.fragments.last().requireView()
        add.findViewById<View>(R.id.addButton).performClick()
        idle()
        assertTrue(store.all.any { it.locationKey == "orlando" })

        // Organize: delete the user's location, a market one only gets a message.
        b.locationList.textOrganize.performClick()
        idle()
        assertEquals(app.getString(R.string.done), b.locationList.textOrganize.text)
        assertEquals(View.VISIBLE, b.locationList.organizeHint.visibility)
        deleteRow(b.locationList.recyclerView, "Orlando")
        assertTrue(store.all.none { it.locationKey == "orlando" })
        deleteRow(b.locationList.recyclerView, "Miami")
        // assertMessage dismisses each dialog, so later taps reach the list again.
        assertMessage(settings, R.string.delete_location_msg)
        b.locationList.textOrganize.performClick()
        idle()

        // Select a location, then close the panel.
        store.save(store.all + SavedLocation("Tampa", "FL", 27.9, -82.4, "tampa"))
        // Tampa is saved straight to the store while the panel is open, so the list must pick up
        // the store's change. The list is scrolled to its end because row() sees attached rows
        // only.
        b.locationList.recyclerView.run { idle(); scrollToPosition(adapter!!.itemCount - 1); clickRow("Tampa") }
        assertEquals("tampa", store.all.single { it.isSelected }.locationKey)
        // The done button must be fully visible before it is tapped.
        assertTrue(b.doneButton.wholeOnScreen())
        b.doneButton.performClick()
        idle(1000)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, fragment.sheet.state)
    }

    @Test
    fun addingAnEleventhLocationShowsTheMaximumMessage() {
        // Eight extra towns, each with its own latitude and key, are stored before launch; tapping
        // the Orlando search result must then show max_count_reached.
        store.save(store.all + (1..8).map { SavedLocation("Town $it", null, 1.0 * it, 2.0, "town$it") })
        val settings = launch().run { binding.weatherHeader.locations.performClick(); idle(1000); panel as LocationSettingsFragment }
        settings.binding.searchBoxLayout.searchView.requestFocus()
        settings.binding.searchBoxLayout.searchView.setText("Orl")
        waitFor { settings.binding.searchList.recyclerView.adapter!!.itemCount == 1 }
        settings.binding.searchList.recyclerView.clickRow("Orlando")
        assertMessage(settings, R.string.max_count_reached)
    }

    /**
     * Matches on contained text only and takes the first such row; first() throws if no attached
     * row contains the text.
     */
    private fun deleteRow(list: RecyclerView, text: String) {
        idle()
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { r -> r.texts().any { it.contains(text) } }
        row.findViewById<View>(R.id.deleteButton).performClick()
        idle()
    }

    private fun assertMessage(host: Fragment, message: Int) {
        // Takes the host's newest MessageDialogFragment and checks that it shows the string. It
        // then dismisses the dialog and idles, so the dialog is gone before the next one is looked
        // for.
        val dialog = host.childFragmentManager.fragments.filterIsInstance<MessageDialogFragment>().last()
        assertTrue(dialog.requireView().texts().contains(app.getString(message)))
        dialog.dismiss()
        idle()
    }

    companion object {
        /**
         * WEATHER and CONTENT carry BASE/ placeholders that the dispatcher fills in. WEATHER's
         * alert counts of 2 and 1 and its web links are what forecastBindsTheWeatherAndItsTabs
         * checks.
         */
        val WEATHER = """{"current": {"iconCode": 30, "phrase": "Partly Cloudy", "temperature": "71",
            "temperatureCelsius": "22", "feelsLike": "75", "feelsLikeCelsius": "24", "precipChance": "40"},
            "hourlyForecast": [{"time": "2026-12-16T14:00", "temperature": "71", "precipChance": "40"}],
            "dailyForecast": [{"date": "2026-12-16", "high": "76", "low": "63"}],
            "alerts": {"alertCounts": {"count": 2}, "schoolClosing": {"count": 1}},
            "webLinks": {"weatherAlertsUrl": "BASE/alerts/weather", "schoolClosingUrl": "BASE/alerts/school"}}"""
        /**
         * The video's id forecast-1 and its smil path match the dispatcher's smil route.
         */
        const val CONTENT = """{"content": {"items": [{"type": "gallery", "title": "Maps", "items": [
            {"title": "Radar", "imageUrl": "weather/maps/radar.png"}]},
            {"type": "video", "id": "forecast-1", "title": "Forecast", "duration": 90, "smilUrl": "BASE/video/forecast-1/smil"}]}}"""
        /**
         * Holds one result, so a search waits for an item count of 1; its locationKey orlando is
         * the key the tests look for in the store.
         */
        const val SEARCH = """[{"name": "Orlando", "region": "FL", "latitude": 28.5, "longitude": -81.4, "locationKey": "orlando"}]"""
    }
}
