/*
 * Wraps the root LinearLayout of the empty-scores layout. It exposes no child views, so callers
 * use it only to inflate that layout or to reach its root.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/no_scores.xml`. */
class NoScoresBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NoScoresBinding {
            val root = inflater.inflate(R.layout.no_scores, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws ClassCastException if the view is not a LinearLayout.
         */
        fun bind(view: View): NoScoresBinding = NoScoresBinding(view as LinearLayout)
    }
}
