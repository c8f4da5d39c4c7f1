/*
 * Binds the location settings screen: bind looks up the toolbar, close, done and footer views, and
 * wraps each of the four included layouts in its own small binding that finds its children inside
 * that include's root. Because the id recyclerView appears in both the search list and the saved
 * location list, looking it up from each include's root rather than the whole screen keeps the two
 * lists apart. Every view is found once, when the binding is built.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.news.home.R

/** View binding of `res/layout/fragment_location_settings.xml` and its four includes. */
class FragmentLocationSettingsBinding private constructor(
    private val rootView: View,
    val toolbar: Toolbar,
    val closeButton: View,
    val doneButton: View,
    val footer: View,
    val searchBoxLayout: LayoutLocationSearchBoxBinding,
    val searchList: LayoutLocationSearchListBinding,
    val locationList: LayoutLocationListBinding,
    val guidelineContainer: LayoutLocationGuidelineBinding,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates detached, adds the root to parent only on request, then binds.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLocationSettingsBinding {
            val root = inflater.inflate(R.layout.fragment_location_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each include is found by its own id first and then handed to its binding, so the
         * children resolve only within that subtree; the arguments must stay in constructor order.
         */
        fun bind(view: View) = FragmentLocationSettingsBinding(
            view, view.findViewById(R.id.toolbar), view.findViewById(R.id.closeButton),
            view.findViewById(R.id.doneButton), view.findViewById(R.id.footer),
            LayoutLocationSearchBoxBinding(view.findViewById(R.id.searchBoxLayout)),
            LayoutLocationSearchListBinding(view.findViewById(R.id.searchList)),
            LayoutLocationListBinding(view.findViewById(R.id.locationList)),
            LayoutLocationGuidelineBinding(view.findViewById(R.id.guidelineContainer)),
        )
    }
}

/** View binding of `res/layout/layout_location_search_box.xml`. */
class LayoutLocationSearchBoxBinding(private val rootView: View) : ViewBinding {
    /**
     * Found inside the search box include only, when the binding is built.
     */
    val searchView: EditText = rootView.findViewById(R.id.searchView)
    val clearButton: View = rootView.findViewById(R.id.clearButton)
    override fun getRoot(): View = rootView
}

/** View binding of `res/layout/layout_location_search_list.xml`. */
class LayoutLocationSearchListBinding(private val rootView: View) : ViewBinding {
    /**
     * Shares its id with the location list's RecyclerView; looking it up from this include's root
     * picks the search results list.
     */
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val loading: View = rootView.findViewById(R.id.loading)
    override fun getRoot(): View = rootView
}

/** View binding of `res/layout/layout_location_list.xml`. */
class LayoutLocationListBinding(private val rootView: View) : ViewBinding {
    /**
     * Shares its id with the search list's RecyclerView; looking it up from this include's root
     * picks the saved locations list.
     */
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val textOrganize: TextView = rootView.findViewById(R.id.textOrganize)
    val organizeHint: View = rootView.findViewById(R.id.organizeHint)
    override fun getRoot(): View = rootView
}

/** View binding of `res/layout/layout_location_guideline.xml`. */
class LayoutLocationGuidelineBinding(private val rootView: View) : ViewBinding {
    /**
     * Found inside the guideline include, not from the screen root.
     */
    val guideline: Guideline = rootView.findViewById(R.id.guideline)
    override fun getRoot(): View = rootView
}
