/*
 * Binds the add-location dialog: bind looks up the close and add buttons, the toolbar and two
 * texts once, and assigning model copies the location's title and add message into those texts.
 * closeButton is nullable, so code using it must allow for a layout without one.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R
import com.cylara.news.weather.settings.LocationItemModel

/** Data binding of `res/layout/fragment_add_location.xml`; variable `model`. */
class FragmentAddLocationBinding private constructor(
    private val rootView: View,
    val closeButton: View?,
    val toolbar: Toolbar,
    val addButton: View,
    val locationName: TextView,
    val addMessage: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /** Setting it shows the location's name and the dialog's question. */
    var model: LocationItemModel? = null
        set(value) {
            field = value
            locationName.text = value?.title
            addMessage.text = value?.addMessage
        }

    companion object {
        /**
         * Inflates detached, adds the root to parent only when asked, then binds its views.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAddLocationBinding {
            val root = inflater.inflate(R.layout.fragment_add_location, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View) = FragmentAddLocationBinding(
            view, view.findViewById(R.id.closeButton), view.findViewById(R.id.toolbar),
            view.findViewById(R.id.addButton), view.findViewById(R.id.locationName), view.findViewById(R.id.addMessage),
        )
    }
}
