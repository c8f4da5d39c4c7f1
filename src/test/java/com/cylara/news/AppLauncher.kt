package com.cylara.news

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.nbcuni.telemundostation.telemundo39.R
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command runs this (the default test run leaves it out): it starts MainActivity
 * against the backend at the config's apiBaseUrl (or the system property news.apiBaseUrl), opens
 * every bottom-navigation page and every tab of a page (and Weather's panels), writes a screenshot
 * of each to target/screens/ and prints the visible texts (also to target/screens/texts.txt).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppLauncher {
    private val screens = File("target/screens").apply { mkdirs() }
    private val report = StringBuilder()

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bottomNavigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        for (item in bottomNavigation.menu.children) {
            bottomNavigation.selectedItemId = item.itemId
            settle()
            val pager = activity.findViewById<ViewPager2?>(R.id.viewPager)
            val tabs = activity.findViewById<TabLayout?>(R.id.tabLayout)
            if (pager == null || tabs == null) {
                shoot(activity.window.decorView, "${item.title}")
                // Weather's panels and full-screen radar: its locations panel, then (full screen, then
                // back to the collapsed forecast) the playing timeline and the map-layer panel.
                activity.findViewById<View?>(R.id.locations)?.let { locations ->
                    locations.performClick()
                    settle()
                    shoot(activity.window.decorView, "${item.title} - Locations")
                    activity.findViewById<View>(R.id.closeButton).performClick()
                    repeat(2) { activity.findViewById<View>(R.id.fullScreen).performClick(); settle() }
                    activity.findViewById<View>(R.id.playPauseButton).performClick()
                    settle()
                    shoot(activity.window.decorView, "${item.title} - Radar")
                    activity.findViewById<RecyclerView>(R.id.layerRecyclerView).getChildAt(0).performClick()
                    settle()
                    shoot(activity.window.decorView, "${item.title} - Map layers")
                }
            } else {
                for (i in 0 until tabs.tabCount) {
                    pager.currentItem = i
                    settle()
                    shoot(activity.window.decorView, "${item.title} - ${tabs.getTabAt(i)!!.text}")
                }
            }
        }
        File(screens, "texts.txt").writeText(report.toString())
        print(report)
    }

    /** Runs the main looper for a while so that backend answers arrive and are shown. */
    private fun settle() {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
        }
    }

    private fun shoot(root: View, name: String) {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(screens, name.replace(Regex("[^A-Za-z0-9]+"), "_").lowercase() + ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        report.append("== $name ($file)\n")
        visibleTexts(root).forEach { report.append("  ").append(it).append('\n') }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.getGlobalVisibleRect(Rect()) }
        view is ViewGroup -> view.children.flatMap { visibleTexts(it) }.toList()
        else -> emptyList()
    }
}
