/*
 * Shows a list of ListItem rows and inflates each one from the layout id its item returns. Score
 * cards fill in team logos, names, scores, status and note. Ad rows observe the item's adView
 * LiveData through the given lifecycle owner and place whatever view it emits into the row's
 * FrameLayout. A holder drops its ad subscription when it is recycled or rebound, so it observes
 * at most one ad at a time.
 */
package com.cylara.news.nbcsports.scores

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.ads.AdTemplateItem
import com.cylara.news.nbcsports.scores.model.ScoreCard
import com.cylara.news.nbcsports.scores.model.TeamScoreCard
import com.cylara.news.news.ui.adapter.ListItemAdapter
import com.cylara.news.news.ui.atoms.ThumbnailView
import com.cylara.news.news.ui.model.ListItem
import com.nbcuni.telemundostation.telemundo39.R

/** Shows score cards and ad rows, each with the layout its item names. */
class ScoreAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val listener: ListItemAdapter.ItemListener,
) : RecyclerView.Adapter<ScoreAdapter.Holder>() {
    private var items: List<ListItem> = emptyList()

    /**
     * Replaces the whole list and redraws every row, with no diffing, so any change rebinds all
     * visible rows.
     */
    fun submitItems(items: List<ListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate viewType directly,
     * and items with the same layout share holders.
     */
    override fun getItemViewType(position: Int): Int = items[position].getLayoutId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The listener captures this item, so it is set again on every bind to follow the holder's
        // reuse.
        holder.itemView.setOnClickListener { listener.onItemClicked(item) }
        when (item) {
            is ScoreCard -> holder.bindCard(item)
            is AdTemplateItem -> holder.bindAd(item)
        }
        // Fires on every bind, including rebinds after scrolling back, not once per item.
        listener.onItemViewed(item)
    }

    override fun onViewRecycled(holder: Holder) = holder.unbindAd()

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private var ad: AdTemplateItem? = null
        // Requires the ad layout's root to be a FrameLayout. The emitted view is detached from any
        // former parent first, because addView throws on a view that already has one. The row is
        // hidden while no ad view is present.
        private val adObserver = Observer<View?> { adView ->
            val container = itemView as FrameLayout
            container.removeAllViews()
            adView?.let { (it.parent as? ViewGroup)?.removeView(it); container.addView(it) }
            container.visibility = if (adView == null) View.GONE else View.VISIBLE
        }

        fun bindCard(card: ScoreCard) {
            bindTeam(card.awayTeam, card.isAwayWinner, R.id.awayLogo, R.id.awayName, R.id.awayScore, R.id.awayWinner)
            bindTeam(card.homeTeam, card.isHomeWinner, R.id.homeLogo, R.id.homeName, R.id.homeScore, R.id.homeWinner)
            text(R.id.gameStatus).text = if (card.isPreGame) card.startTime else card.statusText
            text(R.id.gameNote).apply {
                text = card.optionalNote
                visibility = if (card.hasPreGameNote) View.VISIBLE else View.GONE
            }
        }

        private fun bindTeam(team: TeamScoreCard, winner: Boolean, logo: Int, name: Int, score: Int, mark: Int) {
            itemView.findViewById<ThumbnailView>(logo).setImageURI(team.logo)
            val style = if (winner) Typeface.BOLD else Typeface.NORMAL
            text(name).apply { text = team.name; setTypeface(null, style) }
            text(score).apply { text = team.scoreText; setTypeface(null, style) }
            // INVISIBLE rather than GONE keeps the mark's space, so the row does not shift between
            // winner and loser.
            itemView.findViewById<View>(mark).visibility = if (winner) View.VISIBLE else View.INVISIBLE
        }

        private fun text(id: Int): TextView = itemView.findViewById(id)

        fun bindAd(item: AdTemplateItem) {
            unbindAd()
            // Empties and hides the row before observing, so a reused row does not show the
            // previous ad while the new LiveData has no value.
            adObserver.onChanged(null)
            ad = item.also { it.adView.observe(lifecycleOwner, adObserver) }
        }

        fun unbindAd() {
            ad?.adView?.removeObserver(adObserver)
            ad = null
        }
    }
}
