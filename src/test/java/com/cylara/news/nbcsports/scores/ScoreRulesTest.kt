/*
 * Checks score rules without network data. The first test covers the refresh-interval check on
 * ScoreCardFragment, and the second covers ScoreViewModel's today offset. The last two cover how
 * ScoreCard turns a Game's status and numbers into shown text.
 */
package com.cylara.news.nbcsports.scores

import androidx.lifecycle.SavedStateHandle
import com.cylara.news.NewsApplication
import com.cylara.news.config.ConfigUtils
import com.cylara.news.data.repository.ScoreRepository
import com.cylara.news.nbcsports.scores.model.ScoreCard
import com.cylara.news.nbcsports.scores.ui.ScoreCardFragment
import com.cylara.news.network.model.Game
import com.cylara.news.network.model.ScheduleDate
import com.cylara.news.news.ui.model.ScheduleDateItem
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScoreRulesTest {
    @Test
    fun isRefreshDue() {
        val fragment = ScoreCardFragment()
        val now = System.currentTimeMillis()
        // A last update of 0 counts as never refreshed, so a refresh is due.
        assertTrue(fragment.isRefreshDue(0L, 60_000))
        // With a 60s interval, 59s ago is not due and 61s ago is due; the exact boundary is left
        // untested.
        assertFalse(fragment.isRefreshDue(now - 59_000, 60_000))
        assertTrue(fragment.isRefreshDue(now - 61_000, 60_000))
    }

    @Test
    fun todayPositionOffset() {
        val app = RuntimeEnvironment.getApplication() as NewsApplication
        val viewModel = ScoreViewModel(app.get(ScoreRepository::class.java), SavedStateHandle(), app.get(ConfigUtils::class.java))
        // With no items, the offset is the argument plus one: 5 gives 6.
        assertEquals(6, viewModel.getTodayPositionOffset(5))
        val day = 24 * 3600 * 1000L
        // Days -2 to 1 put today at index 2.
        viewModel.items.value = listOf(-2, -1, 0, 1).map {
            ScheduleDateItem(ScheduleDate("d", "s", Date(System.currentTimeMillis() + it * day)))
        }
        // The offset now subtracts today's index: 5 - 2 = 3 and 0 - 2 = -2.
        assertEquals(3, viewModel.getTodayPositionOffset(5))
        assertEquals(-2, viewModel.getTodayPositionOffset(0))
    }

    @Test
    fun statusText() {
        // These statuses are shown verbatim, in whatever case they arrive.
        listOf("Final", "FINAL", "in-progress", "Suspended", "pre-game", "Cancelled", "Delayed", "Postponed").forEach {
            assertEquals(it, ScoreCard(Game(status = it)).statusText)
        }
        // Any other status, including an empty one, is shown as "---".
        assertEquals("---", ScoreCard(Game(status = "Halftime")).statusText)
        assertEquals("---", ScoreCard(Game(status = "")).statusText)
    }

    @Test
    fun scoreOrRecord() {
        // A Delayed NBA game shows the record wins-losses, "10-5", even though a score exists;
        // once FINAL, it shows the score.
        val game = Game(sport = "NBA", status = "Delayed", homeScore = "7", homeWins = "10", homeLosses = "5", homeTies = 1, homeOvertimeLosses = 2)
        assertEquals("10-5", ScoreCard(game).homeTeam.scoreText)
        assertEquals("7", ScoreCard(game.copy(status = "FINAL")).homeTeam.scoreText)
    }
}
