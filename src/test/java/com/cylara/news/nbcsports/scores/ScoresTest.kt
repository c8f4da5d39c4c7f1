/*
 * Runs ScoreCardFragment and MainActivity against a MockWebServer. Its dispatcher answers
 * /scoreboard/today with two single-league boards, any other /scoreboard/ path with the league
 * board, and anything else with 404. Once failing is set, every request gets 500. setUp points the
 * shared config's apiBaseUrl at the server before any page starts. waitUntil advances the main
 * looper while real network threads deliver, and cards reads each rendered card as its list of
 * visible texts.
 */
package com.cylara.news.nbcsports.scores

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cylara.news.MainActivity
import com.cylara.news.NewsApplication
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.news.HomePage
import com.cylara.news.nbcsports.scores.ui.ScoreCardFragment
import com.cylara.news.network.model.Game
import com.cylara.news.network.model.ScoreInfo
import com.cylara.news.network.model.config.TopNavItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.nbcuni.telemundostation.telemundo39.R
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class ScoresTest {
    private val server = MockWebServer()
    /**
     * Once true, every later response is 500; this is used to test a failed refresh.
     */
    private var failing = false

    /**
     * Dates are relative to the device's today, so day(0) is always the day the strip highlights.
     */
    private fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time)

    /**
     * The away result mirrors the home result: "Win" gives "Loss", "Loss" gives "Win", and
     * anything else gives "". Records are fixed: home 10 wins, 5 losses, 1 tie, 2 OT losses; away
     * 3, 4, 0, 0.
     */
    private fun game(sport: String, status: String, home: String, away: String, hs: String? = null, aw: String? = null, hr: String = "") =
        Game(sport = sport, status = status, startTime = "2026-01-01T19:30:00Z", optionalNote = "Note $home",
            homeName = home, awayName = away, homeScore = hs, awayScore = aw, homeResult = hr,
            awayResult = mapOf("Win" to "Loss", "Loss" to "Win")[hr] ?: "", homeWins = "10", homeLosses = "5", homeTies = 1,
            homeOvertimeLosses = 2, awayWins = "3", awayLosses = "4", awayTies = 0, awayOvertimeLosses = 0)

    /**
     * Each map becomes one schedule item, so a board made from two maps carries two schedules.
     */
    private fun board(vararg schedules: Map<String, List<Game>>) = Gson().toJson(mapOf(
        "scoreInfo" to ScoreInfo("nfl", "NFL"),
        "pagedContent" to mapOf("items" to schedules.map { mapOf("type" to "schedule", "schedule" to it) })))

    /**
     * Yesterday has one game, today five and tomorrow none. That gives a three-day strip, and the
     * last day tests the empty case.
     */
    private val league = board(linkedMapOf(
        day(-1) to listOf(game("NBA", "Final", "Heat", "Magic", "99", "101", hr = "Loss")),
        day(0) to listOf(
            game("NBA", "Final", "Celtics", "Hawks", "100", "90", hr = "Win"),
            game("NHL", "pre-game", "Panthers", "Lightning"),
            game("NFL", "pre-game", "Dolphins", "Bills"),
            game("NFL", "In-Progress", "Jets", "Patriots", "7", "3"),
            game("NBA", "Suspended", "Bulls", "Knicks", "50", "48")),
        day(1) to emptyList()))

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // The first match wins, and /scoreboard/today must be checked before the general
            // /scoreboard/ prefix that also matches it.
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                failing -> MockResponse().setResponseCode(500)
                request.path!!.startsWith("/scoreboard/today") -> MockResponse().setBody(board(
                    mapOf(day(0) to listOf(game("NFL", "Final", "Dolphins", "Bills", "21", "24"))),
                    mapOf(day(0) to listOf(game("NHL", "Final", "Panthers", "Lightning", "3", "2", hr = "Win")))))
                request.path!!.startsWith("/scoreboard/") -> MockResponse().setBody(league)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        (RuntimeEnvironment.getApplication() as NewsApplication).get(ConfigUtils::class.java).apiBaseUrl =
            server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Up to 250 rounds of 20ms looper time plus 10ms real sleep let callbacks from background
     * threads post and run. On timeout it fails with the last cards seen.
     */
    private fun waitUntil(what: String, done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what: " + (lastRoot?.let { cards(it) }))
    }

    /**
     * cards updates this, so a timeout message can show what was on screen.
     */
    private var lastRoot: View? = null

    private fun texts(view: View): List<String> = when {
        // Only VISIBLE views are read, and the children of hidden groups are skipped.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> view.children.flatMap { texts(it).asSequence() }.toList()
        else -> emptyList()
    }

    /**
     * Each card is the texts of one child of R.id.list, in view order.
     */
    private fun cards(root: View): List<List<String>> = root.also { lastRoot = it }.let {
        root.findViewById<RecyclerView>(R.id.list).children.map { texts(it) }.toList() }

    private fun startPage(item: TopNavItem): Pair<AppCompatActivity, View> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ScoreCardFragment.newInstance(item)
        // commitNow creates the fragment's view before the wait starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil("the first cards") { cards(fragment.requireView()).any { it.isNotEmpty() } }
        return activity to fragment.requireView()
    }

    private fun startMain(data: String?): Pair<TabLayout, ViewPager2> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        data?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TabLayout>(R.id.tabLayout) to activity.findViewById(R.id.viewPager)
    }

    @Test
    fun j1TabsPerNavItemAndDeepLinkSelectsTab() {
        // The path "nhl" selects the NHL tab at index 3, and an unknown league such as "cricket"
        // falls back to tab 0.
        val (tabs, pager) = startMain("localnews://scores/nhl")
        assertEquals(listOf("Today", "NFL", "NBA", "NHL"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(3, pager.currentItem)
        assertEquals(0, startMain("localnews://scores/cricket").second.currentItem)
    }

    @Test
    fun j1LinkOpensScoresOnItsTabFromWeather() {
        val prefs = (RuntimeEnvironment.getApplication() as NewsApplication).get(PreferenceStorage::class.java)
        // A stored last page of Weather must not override the link's choice of the scores tab.
        prefs.lastPage = HomePage.WEATHER.value
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("localnews://scores/nhl"))).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, controller.get().findViewById<ViewPager2>(R.id.viewPager).currentItem)

        val navigation = controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation)
        navigation.selectedItemId = R.id.weatherFragment
        shadowOf(Looper.getMainLooper()).idle()
        // A link delivered to the running activity switches bottom navigation back to scores and
        // selects NBA at index 2.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("localnews://scores/nba")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.scoresFragment, navigation.selectedItemId)
        assertEquals(2, controller.get().findViewById<ViewPager2>(R.id.viewPager).currentItem)
        controller.pause().stop().destroy()

        // A plain launch without a link follows lastPage again.
        prefs.lastPage = HomePage.WEATHER.value
        val plain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.weatherFragment, plain.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
    }

    @Test
    fun j2DayCardsDateStripAndEmptyDay() {
        val (_, root) = startPage(TopNavItem("NFL", "/nfl", "scoreboard/nfl"))
        // The first request path is the nav item's path with a leading slash.
        assertEquals("/scoreboard/nfl", server.takeRequest().path)
        val strip = root.findViewById<View>(R.id.datePicker)
        assertEquals(View.VISIBLE, strip.visibility)
        val days = root.findViewById<RecyclerView>(R.id.recyclerView)
        // The strip holds yesterday, today and tomorrow, with today at index 1 drawn in the accent
        // colour.
        assertEquals(3, days.adapter!!.itemCount)
        val today = days.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.primaryText)
        assertEquals(root.context.getColor(R.color.accentColor701), today.currentTextColor)
        // Six cards are expected: today's five games plus an ad placed after the fourth.
        waitUntil("the ad") { cards(root).size == 6 }
        val shown = cards(root)
        // Cards read away team, then home team. The "◀" follows the score of the side whose result
        // is "Win".
        assertEquals(listOf("Hawks", "90", "Celtics", "100", "◀", "Final"), shown[0])
        // Before a game, records are shown: NHL shows OT losses as the third number (10-5-2),
        // while NFL at 817 shows ties (10-5-1). Then come the start time in local h:mm AM/PM and
        // the note.
        assertEquals(listOf("Lightning", "3-4-0", "Panthers", "10-5-2"), shown[1].take(4))
        assertTrue(shown[1][4], shown[1][4].matches(Regex("\\d{1,2}:\\d{2} [AP]M")))
        assertEquals("Note Panthers", shown[1][5])
        assertEquals(listOf("Bills", "3-4-0", "Dolphins", "10-5-1"), shown[2].take(4))
        // In-progress and suspended games show scores and the status as sent, with no arrow.
        assertEquals(listOf("Patriots", "3", "Jets", "7", "In-Progress"), shown[3])
        assertEquals(listOf("Ad"), shown[4])
        assertEquals(listOf("Knicks", "48", "Bulls", "50", "Suspended"), shown[5])

        // Tapping yesterday loads its single card, where the arrow follows the away score, 101,
        // because the home result is "Loss".
        days.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil("yesterday's cards") { cards(root).size == 1 }
        assertEquals(listOf("Magic", "101", "◀", "Heat", "99", "Final"), cards(root)[0])

        // An empty day shows the no-scores view, hides the list and disables pull-to-refresh.
        days.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.noScoresAvailable).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.list).visibility)
        assertTrue(!root.findViewById<View>(R.id.swipeRefresh).isEnabled)
    }

    @Test
    fun j2TodayTabMergesLeaguesWithoutDateStrip() {
        val (_, root) = startPage(TopNavItem("Today", "/today", "scoreboard/today"))
        // The Today tab hides the date strip and merges both boards' games in order.
        assertEquals(View.GONE, root.findViewById<View>(R.id.datePicker).visibility)
        waitUntil("both games") { cards(root).size == 2 }
        // The result is blank here, so no arrow appears even though Bills scored more: the arrow
        // comes from the result fields, not the scores.
        assertEquals(listOf("Bills", "24", "Dolphins", "21", "Final"), cards(root)[0])
        assertEquals(listOf("Lightning", "2", "Panthers", "3", "◀", "Final"), cards(root)[1])
    }

    @Test
    fun j2RefreshAfterIntervalAndFailedFetchKeepsCards() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = ScoreCardFragment.newInstance(TopNavItem("NFL", "/nfl", "scoreboard/nfl"))
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil("the cards") { cards(fragment.requireView()).size == 6 }
        val before = cards(fragment.requireView())
        // Resuming within the refresh interval must not fetch again.
        controller.pause()
        controller.resume()
        assertEquals(1, server.requestCount) // resumed within the interval: no new fetch
        failing = true
        controller.pause()
        // A last update time of 0 makes the refresh due at the next resume, as isRefreshDue(0,
        // ...) shows.
        ViewModelProvider(fragment)[ScoreViewModel::class.java].lastUpdateTime = 0L
        controller.resume()
        waitUntil("the refresh") { server.requestCount == 2 }
        // This gives the failed fetch time to complete, so the check that the old cards are kept
        // runs after it.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(before, cards(fragment.requireView()))
    }
}
