/*
 * Wraps one Game as a list item that uses layout_score_card with view type 19. It exposes each
 * side as a lazily built TeamScoreCard, along with winner flags, the formatted start time, a
 * status label and the pre-game note used for binding.
 */
package com.cylara.news.nbcsports.scores.model

import com.cylara.news.network.model.Game
import com.cylara.news.news.ui.model.ListItem
import com.cylara.news.utils.TimeUtils
import com.nbcuni.telemundostation.telemundo39.R

import java.util.Locale

class ScoreCard(private val game: Game) : ListItem {

    override fun getViewType(): Int = 19

    override fun getLayoutId(): Int {
        return R.layout.layout_score_card
    }


    /**
     * Built on first access from the home fields plus the sport and status that both sides share.
     */
    val homeTeam : TeamScoreCard by lazy {
        TeamScoreCard(
            game.homeName, game.homeScore, game.homeLogo, game.homeGlobalId, game.homeNickName, game.homeLocale, game.homeResult, game.homeWins, game.homeLosses, game.homeTies, game.homeOvertimeLosses, game.sport, game.status
        )
    }

    val awayTeam : TeamScoreCard by lazy {
        TeamScoreCard(
            game.awayName, game.awayScore, game.awayLogo, game.awayGlobalId, game.awayNickName, game.awayLocale, game.awayResult, game.awayWins, game.awayLosses, game.awayTies, game.awayOvertimeLosses, game.sport, game.status
        )
    }

    /**
     * Exact, case-sensitive match on "Win", so any other value gives false.
     */
    val isHomeWinner = game.homeResult == "Win"

    val isAwayWinner = game.awayResult == "Win"

    /**
     * Formatted once on first access and then cached.
     */
    val startTime: String by lazy { TimeUtils.formatTime(game.startTime) }

    val statusText: String
        get() {
            val status = game.status.lowercase(Locale.ROOT)
            // Known statuses are matched case-insensitively but returned in their original casing,
            // while any other status shows "---".
            return when (status) {
                // Suspended
                "suspended" ->
                    return game.status
                // Pre Game
                "pre-game" ->
                    return game.status
                // In Progress
                "in-progress" ->
                    return game.status
                // Final
                "final" ->
                    return game.status
                // Canceled
                "cancelled" ->
                    return game.status
                // Delayed
                "delayed" ->
                    return game.status
                // Postponed
                "postponed" ->
                    return game.status

                else -> "---"
            }
        }

    // Get the optional note safely
    val optionalNote: String? get() = game.optionalNote?.takeIf { it.isNotEmpty() }

    // Whether the game has not started yet
    val isPreGame: Boolean get() = game.status == "pre-game"

    // Check if we should show note section
    val hasPreGameNote: Boolean get() = isPreGame && !optionalNote.isNullOrEmpty()

    override fun toString(): String {
        return "${game.homeName} vs ${game.awayName}"
    }
}
