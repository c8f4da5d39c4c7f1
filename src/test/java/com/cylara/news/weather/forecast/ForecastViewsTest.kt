/*
 * Tests WeatherViewModel and the separate forecast views under Robolectric, fed by a MockWebServer
 * that answers /weather and /weather/content. load() calls loadWeather and pumps the main looper
 * until forecastVisibility becomes false or 5 s pass. It then checks the request's lat and returns
 * the parsed WeatherData. Each test binds part of that data to a view built in a bare
 * AppCompatActivity and checks its text, layout or callbacks. weatherStatus lets a test make
 * /weather fail, and useMetric writes the unit flag straight to shared preferences.
 */
package com.cylara.news.weather.forecast

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.NewsApplication
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.gallery.GalleryActivity
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.ForecastResponse
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.network.model.Video
import com.cylara.news.network.model.WeatherData
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.daily.TenDayForecastAdapter
import com.cylara.news.weather.forecast.daily.TenDayForecastViewModel
import com.cylara.news.weather.forecast.gallery.MapsAndRadarGalleryAdapter
import com.nbcuni.telemundostation.telemundo39.R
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

@RunWith(RobolectricTestRunner::class)
class ForecastViewsTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication() as NewsApplication
    /**
     * Built when the test instance is created; the bare activity only supplies a themed context
     * and a content view for the views under test.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Created on first use, which in every test comes after setUp has pointed apiBaseUrl at the
     * server.
     */
    private val viewModel by lazy { WeatherViewModel(app) }
    /**
     * The dispatcher reads this on each /weather request, so a test sets it before loading to make
     * that call fail; it defaults to 200.
     */
    private var weatherStatus = 200

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/weather" -> MockResponse().setResponseCode(weatherStatus).setBody(WEATHER)
                "/weather/content" -> MockResponse().setBody(CONTENT)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        app.get(ConfigUtils::class.java).apiBaseUrl = server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun load(): WeatherData {
        viewModel.loadWeather(41.9, -87.6)
        val until = System.currentTimeMillis() + 5000
        // Pumps the main looper and sleeps so network threads can post. The loop stops when
        // forecastVisibility turns false or after 5 s of wall time. A timeout does not fail here;
        // the weatherResult check below does.
        while (viewModel.forecastVisibility.value != false && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // takeRequest waits for and removes the earliest recorded request; its lat must be the
        // 41.9 passed above.
        assertTrue(server.takeRequest().requestUrl!!.queryParameter("lat") == "41.9")
        // Anything other than a success, including null, fails with the actual value in the
        // message.
        return (viewModel.weatherResult.value as? ApiResult.ApiSuccess)?.data ?: error("${viewModel.weatherResult.value}")
    }

    /**
     * commit() writes synchronously, so the next bind reads the new unit flag.
     */
    private fun useMetric(metric: Boolean) = app.getSharedPreferences(SharedPreferenceStorage.PREFS_NAME, 0).edit()
        .putBoolean(SharedPreferenceStorage.KEY_USE_METRIC_UNITS, metric).commit()

    @Test
    fun currentConditionsShowTheWeatherInThePreferredUnit() {
        // The same data is bound twice. The Fahrenheit fields give 71 and 75, then the Celsius
        // fields give 22 and 24; precipChance is shown with a percent sign.
        val current = load().current!!
        val view = CurrentConditionsView(activity)
        useMetric(false)
        view.bindForecast(viewModel, current)
        assertEquals("71", view.temperatureText.text.toString())
        assertEquals("75", view.feelsLike.value.toString())
        assertEquals("Partly Cloudy", view.temperatureDescription.text.toString())
        assertEquals("40%", view.precip.value.toString())
        useMetric(true)
        view.bindForecast(viewModel, current)
        assertEquals("22", view.temperatureText.text.toString())
        assertEquals("24", view.feelsLike.value.toString())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.customAd.visibility) // the config names a custom ad unit
        assertEquals(1, view.customAd.childCount)
    }

    @Test
    fun tenDayListHasOneRowPerDay() {
        val days = load().dailyForecast!!
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // Setting the list as the content attaches it so it measures and lays out; childCount
        // counts the laid-out rows, one per daily entry.
        activity.setContentView(list)
        list.adapter = TenDayForecastAdapter(AnalyticsManager()).apply {
            submitList(days.map { TenDayForecastViewModel(activity, viewModel, it, false) })
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.childCount)
        val row = list.getChildAt(0)
        // The first entry's date shows as a short day name, and its Fahrenheit high and low show
        // as "36° / 23°".
        assertEquals("Wed", row.findViewById<TextView>(R.id.ten_day_name).text.toString())
        assertEquals("36° / 23°", row.findViewById<TextView>(R.id.ten_day_temperatures).text.toString())
    }

    @Test
    fun galleryListsItsItemsAndOpensGalleryActivityAtTheTappedOne() {
        load()
        // The content answer holds one gallery and one video; the cast assumes the load succeeded.
        val items = (viewModel.forecastResult.value as ApiResult.ApiSuccess<ForecastResponse>).data.content!!.items!!
        val gallery = items.filterIsInstance<GalleryItem>().single()
        assertEquals("forecast-1", items.filterIsInstance<Video>().single().id)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        var tapped = -1
        // The listener does what a screen would do: it records the position and starts
        // GalleryActivity with the gallery and that position.
        list.adapter = MapsAndRadarGalleryAdapter(AnalyticsManager(), object : MapsAndRadarGalleryAdapter.GalleryClickListener {
            override fun onGalleryItemClick(position: Int) {
                tapped = position
                activity.startActivity(GalleryActivity.createIntent(activity, "Maps", position, "weather", gallery))
            }
        }).apply { submitList(gallery.items) }
        shadowOf(Looper.getMainLooper()).idle()
        // The two gallery items, Radar and Satellite, give two rows, so a tap on the second must
        // report position 1.
        assertEquals(2, list.childCount)
        assertEquals("Satellite", list.getChildAt(1).findViewById<TextView>(R.id.gallery_title).text.toString())
        list.getChildAt(1).performClick()
        assertEquals(1, tapped)

        // nextStartedActivity returns the intent the listener started. A GalleryActivity built
        // from it shows the title and opens on page 1 of 2, which proves the gallery and position
        // travel in the intent.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        val opened = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        assertEquals("Maps", opened.findViewById<Toolbar>(R.id.gallery_toolbar).title)
        assertEquals(1, opened.pager.currentItem)
        assertEquals(2, opened.pager.adapter!!.itemCount)
    }

    @Test
    fun alertsTabShowsCountedTabsSelectsRefusesAndClears() {
        // WEATHER has 12 weather alerts and 0 school closings, so the school tab is hidden. The
        // color span is expected over the first two characters, the "12".
        val alerts = load().alerts!!
        val tab = WeatherAlertsTabView(activity)
        tab.showBackButton = true
        val events = mutableListOf<String>()
        tab.selectionListener = object : WeatherAlertsTabView.SelectionListener {
            override fun onWeatherAlertsSelected() { events += "weather" }
            override fun onSchoolClosingSelected() { events += "school" }
            override fun onSelectionCleared() { events += "cleared" }
        }
        tab.weatherAlertsCount = alerts.alertCounts!!.count!!
        tab.schoolClosingAlertsCount = alerts.schoolClosing!!.count!!
        val weather = tab.findViewById<TextView>(R.id.weatherAlerts)
        val school = tab.findViewById<TextView>(R.id.schoolClosingAlerts)
        assertEquals(View.VISIBLE, weather.visibility)
        assertEquals(View.GONE, school.visibility)
        assertEquals("12 Weather Alerts", weather.text.toString())
        val span = (weather.text as Spanned).getSpans(0, 2, ForegroundColorSpan::class.java).single()
        assertEquals(activity.getColor(R.color.accentColor601), span.foregroundColor)

        // Event trace: the weather tap gives "weather" and a navigation icon; the refused school
        // tap gives "cleared"; a second weather tap gives "weather"; clearSelection gives
        // "cleared" and removes the icon.
        weather.performClick()
        assertTrue(tab.findViewById<Toolbar>(R.id.toolbar).navigationIcon != null)
        school.performClick() // count 0: refused, the selection is cleared
        weather.performClick()
        tab.clearSelection()
        assertEquals(listOf("weather", "cleared", "weather", "cleared"), events)
        assertEquals(null, tab.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
    }

    @Test
    fun nameValueViewLaysOutVerticalAndHorizontal() {
        // The name comes from the attribute set. The test calls applyOrientation itself, after
        // construction and after each orientation change.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.name, "Wind").build()
        val view = NameValueView(activity, attrs)
        view.applyOrientation()
        assertEquals("Wind", view.name.toString())
        // In the vertical layout the name spans the full width, and the value sits below it with a
        // top margin.
        assertEquals(LinearLayout.VERTICAL, view.orientation)
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, view.nameView.layoutParams.width)
        assertTrue((view.valueView.layoutParams as LinearLayout.LayoutParams).topMargin > 0)
        view.orientation = LinearLayout.HORIZONTAL
        view.applyOrientation()
        val name = view.nameView.layoutParams as LinearLayout.LayoutParams
        // In the horizontal layout the name gets width 0 with weight 1, so it fills whatever space
        // the wrap-content value leaves.
        assertEquals(0, name.width)
        assertEquals(1f, name.weight)
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, view.valueView.layoutParams.width)
    }

    @Test
    fun failedWeatherFetchReachesWeatherResultAsAnError() {
        // With a 500 answer, the same polling runs until forecastVisibility is false or 5 s pass.
        // weatherResult then holds an ApiError and isLoaded stays false.
        weatherStatus = 500
        viewModel.loadWeather(41.9, -87.6)
        val until = System.currentTimeMillis() + 5000
        while (viewModel.forecastVisibility.value != false && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(viewModel.weatherResult.value is ApiResult.ApiError)
        assertEquals(false, viewModel.isLoaded)
    }

    private companion object {
        /**
         * Only the first day has Celsius fields, and hourlyForecast is empty. CONTENT lists two
         * gallery items and a nextKey, and has no placeholders because no test here follows its
         * links back to the server.
         */
        val WEATHER = """{"current": {"iconCode": 30, "phrase": "Partly Cloudy", "temperature": "71",
            "temperatureCelsius": "22", "feelsLike": "75", "feelsLikeCelsius": "24", "precipChance": "40"},
            "hourlyForecast": [], "dailyForecast": [
            {"date": "2026-12-16", "high": "36", "highCelsius": "2", "low": "23", "lowCelsius": "-5"},
            {"date": "2026-12-17", "high": "38", "low": "25"}, {"date": "2026-12-18", "high": "40", "low": "27"}],
            "alerts": {"alertCounts": {"count": 12}, "schoolClosing": {"count": 0}}}"""
        val CONTENT = """{"content": {"items": [{"type": "gallery", "title": "Maps", "items": [
            {"title": "Radar", "imageUrl": "weather/maps/radar.png"}, {"title": "Satellite", "imageUrl": "weather/maps/sat.png"}]},
            {"type": "video", "id": "forecast-1", "title": "Forecast", "duration": 90}], "nextKey": "2"}}"""
    }
}
