/*
 * Adds the score card spacing to the left and right of each row and half of it above and below.
 * With 16 px, that gives 16 px at the sides and 8 px above and below, so neighbouring cards sit 16
 * px apart; an odd 15 px rounds down to 7 px, leaving 14 px between cards.
 */
package com.cylara.news.nbcsports.scores.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.nbcuni.telemundostation.telemundo39.R

/** Space around each card of a scores list. */
class ListItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = context.resources.getDimensionPixelSize(R.dimen.score_card_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space / 2, space, space / 2)
    }
}
