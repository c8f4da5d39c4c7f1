/*
 * Wraps an inflated radio group and finds its four graph-type buttons once, when the binding is
 * built. A binding comes either from inflate, which creates the layout and then hands it to bind,
 * or from bind alone, for a view that already exists.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/graph_type_selection.xml`. */
class GraphTypeSelectionBinding private constructor(private val rootView: RadioGroup) : ViewBinding {
    val tempPrecipitation: RadioButton = rootView.findViewById(R.id.temp_precipitation)
    val tempFeelsLike: RadioButton = rootView.findViewById(R.id.temp_feels_like)
    val tempHumidity: RadioButton = rootView.findViewById(R.id.temp_humidity)
    val wind: RadioButton = rootView.findViewById(R.id.wind)

    override fun getRoot(): RadioGroup = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): GraphTypeSelectionBinding {
            val root = inflater.inflate(R.layout.graph_type_selection, parent, false)
            // The layout is inflated detached so the parent only supplies layout params; it is
            // added here only when asked, and a null parent means it is never added.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casts the view to RadioGroup, so any other root type throws ClassCastException.
         */
        fun bind(view: View): GraphTypeSelectionBinding = GraphTypeSelectionBinding(view as RadioGroup)
    }
}
