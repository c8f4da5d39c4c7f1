package com.cylara.news.nbcsports.scores.utils

import com.cylara.news.nbcsports.scores.model.ScoreCard
import com.cylara.news.network.model.ContentItem
import com.cylara.news.network.model.Game
import com.cylara.news.network.model.ScheduleContent
import com.cylara.news.network.model.ScoreInfo
import com.cylara.news.news.ui.model.AdItem
import com.cylara.news.news.ui.model.ListItem
import java.util.Date

/** Turns a scoreboard's schedules into each day's list rows: score cards with an ad after every [AD_INTERVAL]. */
object ScoreBoardMapper {
    const val AD_INTERVAL = 4
    const val AD_NAME = "SCORES AD"

    /** Each date of the first schedule → that day's rows, in the schedule's order. */
    fun toScoreMap(items: ArrayList<ContentItem>?, league: ScoreInfo?): HashMap<Date, ArrayList<ListItem>> {
        val result = LinkedHashMap<Date, ArrayList<ListItem>>()
        (items?.firstOrNull() as? ScheduleContent)?.schedule?.forEach { (date, games) -> result[date] = rows(games) }
        return result
    }

    /** The today tab: every league's games of the day under that one date. */
    fun toTodayScoreMap(items: ArrayList<ContentItem>?, league: ScoreInfo?): HashMap<Date, ArrayList<ListItem>> {
        val days = items.orEmpty().filterIsInstance<ScheduleContent>().flatMap { it.schedule.orEmpty().entries }
        val result = LinkedHashMap<Date, ArrayList<ListItem>>()
        days.firstOrNull()?.let { first -> result[first.key] = rows(days.flatMap { it.value.orEmpty() }) }
        return result
    }

    private fun rows(games: List<Game>?): ArrayList<ListItem> {
        val rows = ArrayList<ListItem>()
        games.orEmpty().forEachIndexed { index, game ->
            if (index > 0 && index % AD_INTERVAL == 0) rows.add(AdItem(AD_NAME))
            rows.add(ScoreCard(game))
        }
        return rows
    }
}
