/*
 * Acts as the ItemTouchHelper callback for LocationListAdapter. ItemTouchHelper calls onMove for
 * each row the dragged view passes, and that forwards both positions to moveItem. clearView runs
 * when the gesture ends and calls onDragFinished, which reports the order once. dragEnabled gates
 * both the long-press start and the up/down flags; swiping is always off.
 */
package com.cylara.news.weather.settings

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drags saved-location rows to reorder them, only while organizing ([setDragEnabled]). */
class LocationTouchCallback(private val adapter: LocationListAdapter) : ItemTouchHelper.Callback() {
    private var dragEnabled = false

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    override fun isLongPressDragEnabled(): Boolean = dragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(if (dragEnabled) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        // bindingAdapterPosition can be NO_POSITION while the layout changes, and moveItem ignores
        // such moves. Returning true accepts the step.
        adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This also runs after a long press that moved nothing, and onDragFinished then reports
        // nothing.
        adapter.onDragFinished()
    }
}
