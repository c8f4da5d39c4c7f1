/*
 * Checks WeatherForecastView in one Robolectric test, in three steps that share the same view.
 * First, setVideo shows the video card with its title and duration, and setVideo(null) hides it.
 * Second, updateLocations turns the saved locations into tabs, and the selected one is reported to
 * the listener. Third, setGallery fills the maps list, and tapping a row starts an activity that
 * carries the row position and a title.
 */
package com.cylara.news.weather.forecast

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.gallery.GalleryActivity
import com.cylara.news.network.model.GalleryImage
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.network.model.Video
import com.cylara.news.network.model.VideoItem
import com.cylara.news.weather.forecast.hourly.GraphTypeSelectorFragment
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.google.android.material.tabs.TabLayout
import com.nbcuni.telemundostation.telemundo39.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherForecastViewTest {
    @Test
    fun videoCardLocationTabsAndGalleryTap() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = WeatherForecastView(activity)
        activity.setContentView(view)
        val card = view.findViewById<View>(R.id.weather_video_card)
        view.setVideo(Video(videoTitle = "Forecast", duration = 90))
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Forecast", view.findViewById<TextView>(R.id.weatherVideoTitle).text.toString())
        // 90 seconds is expected as minutes and zero-padded seconds: 90 = 1 min 30 s, so "1:30".
        assertEquals("1:30", view.findViewById<TextView>(R.id.weatherVideoDuration).text.toString())
        view.setVideo(null)
        assertEquals(View.GONE, card.visibility)

        val selected = mutableListOf<SavedLocation>()
        view.listener = object : WeatherForecastView.Listener {
            override fun onLocationBarClick() {}
            override fun onLocationSelected(location: SavedLocation) { selected += location }
            override fun onGraphTypeClick(graphType: NbcChartView.GraphType, listener: GraphTypeSelectorFragment.GraphTypeDismissListener) {}
            override fun onVideoClick(video: VideoItem) {}
        }
        // A CURRENT location is expected to be labelled "Your location", and an inactive one is
        // expected to get no tab. A location with a region is labelled "name, region", and
        // isSelected makes its tab the selected one.
        val here = SavedLocation(name = "Here", type = LocationTypes.CURRENT)
        val off = SavedLocation(name = "Off", isActive = false)
        val chosen = SavedLocation(name = "Chicago", region = "IL", isSelected = true)
        view.updateLocations(listOf(here, off, chosen), false)
        // Tab building and the selection callback happen on the main looper, so the queue is
        // drained before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = view.findViewById<TabLayout>(R.id.locationsList)
        assertEquals(2, tabs.tabCount)
        assertEquals("Your location", tabs.getTabAt(0)!!.text)
        assertEquals("Chicago, IL", tabs.getTabAt(1)!!.text)
        assertEquals(1, tabs.selectedTabPosition)
        // Only the selected location reaches onLocationSelected, and only once.
        assertEquals(listOf(chosen), selected)

        view.setGallery(GalleryItem("Maps", listOf(GalleryImage("Radar", "a.png"), GalleryImage("Sat", "b.png"))))
        shadowOf(Looper.getMainLooper()).idle()
        val list = view.findViewById<RecyclerView>(R.id.mapsRadarRecyclerView)
        assertEquals(View.VISIBLE, list.visibility)
        // A detached RecyclerView creates no rows until it is measured and laid out. A spec of 0
        // is UNSPECIFIED, and the 1000 by 1000 bounds leave room for both rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.childCount)
        list.getChildAt(1).performClick()
        // Robolectric records each startActivity call. The second row gives position 1, and the
        // title is the view's own "Maps & Radar", not the item's "Maps".
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(1, intent.getIntExtra(GalleryActivity.EXTRA_POSITION, -1))
        assertEquals("Maps & Radar", intent.getStringExtra(GalleryActivity.EXTRA_TITLE))
        println("SCRATCH OK")
    }
}
