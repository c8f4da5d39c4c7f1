/*
 * Binds a date-picker row: inflate or bind finds its two text views, and setViewModel writes the
 * schedule date's day name and short date straight into them, so nothing stays pending for
 * executePendingBindings.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.news.ui.model.DatePickerViewModel

/** Data binding of `res/layout/date_picker_item.xml`: the variable `viewModel` fills the day's two texts. */
class DatePickerItemBinding private constructor(
    private val rootView: View,
    val primaryText: TextView,
    val secondaryText: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * A null model, or one without a schedule date, clears both texts.
     */
    fun setViewModel(value: DatePickerViewModel?) {
        primaryText.text = value?.scheduleDate?.dayName
        secondaryText.text = value?.scheduleDate?.shortDate
    }

    /** The variable's setter has applied it already. */
    fun executePendingBindings() {}

    companion object {
        /**
         * Inflates without attaching, so parent still supplies layout params, then adds the root
         * only when asked.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DatePickerItemBinding {
            val root = inflater.inflate(R.layout.date_picker_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View) = DatePickerItemBinding(view, view.findViewById(R.id.primaryText), view.findViewById(R.id.secondaryText))
    }
}
