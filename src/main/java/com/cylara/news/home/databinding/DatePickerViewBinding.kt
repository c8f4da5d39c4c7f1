/*
 * Binds a layout whose root is itself the RecyclerView, so recyclerView and root are the same
 * view.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/date_picker_view.xml`. */
class DatePickerViewBinding private constructor(val recyclerView: RecyclerView) : ViewBinding {
    override fun getRoot(): RecyclerView = recyclerView

    companion object {
        /**
         * Inflates detached and attaches only on request, then casts through bind.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DatePickerViewBinding {
            val root = inflater.inflate(R.layout.date_picker_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException if the view is not a RecyclerView.
         */
        fun bind(view: View) = DatePickerViewBinding(view as RecyclerView)
    }
}
