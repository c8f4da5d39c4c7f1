/*
 * Holds the scoreboard response as Gson reads it: the league's info and its paged content items,
 * each of which ContentItemDeserializer reads by its "type". Game keeps both teams' fields flat,
 * with matching home and away groups. Every parameter has a default, so Kotlin generates a
 * no-argument constructor and Gson leaves absent fields at their defaults, such as an empty status
 * or zero ties.
 */
package com.cylara.news.network.model

/** The backend's scoreboard of one league or of today's games. */
data class ScoreBoard(val scoreInfo: ScoreInfo? = null, val pagedContent: PagedContent? = null) {
    /**
     * An item whose "type" is not known is read as null and stays in the list as a null entry.
     */
    data class PagedContent(val items: ArrayList<ContentItem>? = null)
}

data class ScoreInfo(val id: String? = null, val name: String? = null)

/** One game; results are "Win"/"Loss"/"Tie", records are the teams' wins/losses/ties/OT losses. */
data class Game(
    val sport: String = "",
    val status: String = "",
    /** ISO 8601 with offset ("2026-12-16T19:30:00-05:00"). */
    val startTime: String? = null,
    val optionalNote: String? = null,
    val homeName: String? = null,
    val homeScore: String? = null,
    val homeLogo: String? = null,
    val homeGlobalId: Int = 0,
    val homeNickName: String = "",
    val homeLocale: String = "",
    val homeResult: String = "",
    val homeWins: String? = null,
    val homeLosses: String? = null,
    val homeTies: Int = 0,
    val homeOvertimeLosses: Int = 0,
    val awayName: String? = null,
    val awayScore: String? = null,
    val awayLogo: String? = null,
    val awayGlobalId: Int = 0,
    val awayNickName: String = "",
    val awayLocale: String = "",
    val awayResult: String = "",
    val awayWins: String? = null,
    val awayLosses: String? = null,
    val awayTies: Int = 0,
    val awayOvertimeLosses: Int = 0,
)
