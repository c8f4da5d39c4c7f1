/*
 * Binds the map-layer settings screen, a LinearLayout root with a header, close and done buttons,
 * and a RecyclerView of layers, all found once by id.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/fragment_map_layer_settings.xml`. */
class FragmentMapLayerSettingsBinding private constructor(
    private val rootView: LinearLayout,
    val header: View,
    val closeButton: View,
    val doneButton: View,
    val recyclerView: RecyclerView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Inflates detached, attaches the root only when asked, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMapLayerSettingsBinding {
            val root = inflater.inflate(R.layout.fragment_map_layer_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is cast first, so a layout variant with another root type throws before any
         * lookup.
         */
        fun bind(view: View): FragmentMapLayerSettingsBinding = FragmentMapLayerSettingsBinding(
            view as LinearLayout, view.findViewById(R.id.header), view.findViewById(R.id.closeButton),
            view.findViewById(R.id.doneButton), view.findViewById(R.id.recyclerView),
        )
    }
}
