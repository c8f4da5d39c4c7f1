/*
 * Holds one team's side of a game and works out the text shown in its score slot.
 */
package com.cylara.news.nbcsports.scores.model

import java.util.Locale

class TeamScoreCard(
    val name : String?,
    private val score : String?,
    val logo : String?,
    val globalId : Int,
    val nickName : String,
    val locale : String,
    val result : String,
    val wins : String?,
    val losses : String?,
    val ties : Int,
    val overTimeLosses : Int,
    val sport : String,
    val status : String
) {
    val scoreText: String? by lazy {
        when (status.lowercase(Locale.ROOT)) {
            "suspended","in-progress","final" -> score
            else -> {
                // Statuses other than suspended, live or final show the record instead, e.g. NHL
                // with 30 wins, 20 losses and 5 overtime losses gives "30-20-5".
                when (sport) {
                    "NHL" -> "$wins-$losses-$overTimeLosses"
                    "NFL" -> "$wins-$losses-$ties"
                    else -> "$wins-$losses"
                }
            }
        }
    }
}
