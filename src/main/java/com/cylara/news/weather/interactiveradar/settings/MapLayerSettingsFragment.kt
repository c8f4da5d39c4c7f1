/*
 * Shows a settings panel that lists radar map layers. On tablets the panel is a plain view; on
 * phones it sits inside a bottom sheet. The list adapter is built lazily from the injected
 * preference storage, the parent fragment's map view and analytics. The list is loaded when the
 * view is created and reloaded whenever the selected layer, the overlays or the map type
 * preference changes while the fragment is started. The back button, the close and done buttons,
 * the sheet callback and onStop all end in closePanel, which removes the panel on tablets and
 * hides the sheet on phones.
 */
package com.cylara.news.weather.interactiveradar.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.fragmentLazy
import com.cylara.news.core.ui.widget.SpacingItemDecoration
import com.cylara.news.home.databinding.FragmentMapLayerSettingsBinding
import com.cylara.news.weather.BaseBindingFragment
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.weather.WeatherViewModel
import com.nbcuni.telemundostation.telemundo39.R
import com.wsi.mapsdk.map.WSIMapView
import javax.inject.Inject

class MapLayerSettingsFragment : BaseBindingFragment<FragmentMapLayerSettingsBinding>({ inflater, container, attach ->
    FragmentMapLayerSettingsBinding.inflate(inflater, container, attach)
}), SharedPreferences.OnSharedPreferenceChangeListener {

    private val weatherViewModel by activityViewModels<WeatherViewModel>()

    @Inject
    lateinit var preferenceStorage: PreferenceStorage
    @Inject
    lateinit var analyticsManager: AnalyticsManager
    private val wsiMapView by fragmentLazy {
        // Found through the parent fragment's view, so it needs that view to exist when first
        // read; refreshLayers instead looks the map up by the same id in the activity.
        requireParentFragment().requireView().findViewById<WSIMapView>(R.id.mapView)
    }
    private val adapter by fragmentLazy {
        MapLayerAdapter(
            preferenceStorage, wsiMapView,analyticsManager
        )
    }
    // Stays null on tablets and is set only on the phone path of onViewCreated, so closePanel's
    // forced access depends on that path having run.
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Back handling is active only while the sheet is expanded; in any other state, back
            // presses go to other callbacks.
            backPressedCallback.isEnabled = newState == BottomSheetBehavior.STATE_EXPANDED
            // The sheet is only shown fully expanded; collapsing or hiding it closes the panel
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> closePanel()
                BottomSheetBehavior.STATE_HALF_EXPANDED -> bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    // Starts disabled; the sheet callback enables it when the sheet expands, and on tablets
    // onViewCreated turns it on for good.
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // A back press on an expanded sheet only hides it; the hidden state then reaches
            // onStateChanged, which closes the panel and disables this callback.
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            } else closePanel()
        }
    }

    // On tablets the parent is cast to WeatherFragment, so this panel must be hosted by one.
    fun closePanel() {
        if (isTablet()) {
            (parentFragment as WeatherFragment).removeMapLayerSettings()
        } else bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
    }

    // Does nothing on tablets, where no behavior is set.
    fun expandPanel() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun refreshLayers() {
        val map = requireActivity().findViewById<WSIMapView>(R.id.mapView)
        // Reads the current layers from the activity-scoped view model and passes them, with the
        // map, to the adapter.
        adapter.updateLayers(requireContext(), map, weatherViewModel.getMapLayers())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroyView() {
        // Detaching the adapter releases the RecyclerView's hold on it before the view is torn
        // down.
        binding.recyclerView.adapter = null
        // The container's behavior outlives this panel: the next panel shares it.
        bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any other key, including null, is ignored.
        when (key) {
            SharedPreferenceStorage.KEY_SELECTED_LAYER,
            SharedPreferenceStorage.KEY_SELECTED_OVERLAYS,
            SharedPreferenceStorage.KEY_MAP_TYPE -> refreshLayers()
        }
    }

    override fun onStart() {
        // Listens only between onStart and onStop; the cast requires the injected storage to be a
        // SharedPreferenceStorage.
        super.onStart()
        (preferenceStorage as SharedPreferenceStorage).registerOnChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Stopping always closes the panel, so it is not left open in the background.
        closePanel()
        (preferenceStorage as SharedPreferenceStorage).unregisterOnChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isTablet()) {
            // Tablets have no sheet state to track, so back presses are always caught here and
            // close the panel.
            backPressedCallback.isEnabled = true
            binding.root.apply {
                val bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
                // Adds the bottom bar height to whatever bottom padding the layout already has.
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + bottomBarHeight)
            }
        } else {
            // The root's parent must carry a BottomSheetBehavior in its layout params;
            // BottomSheetBehavior.from throws otherwise.
            val bottomSheet = binding.root.parent as View
            val behavior = BottomSheetBehavior.from(bottomSheet).apply {
                // Starts hidden until expandPanel is called.
                state = BottomSheetBehavior.STATE_HIDDEN
                // The expanded sheet stops 400 dp below the top of its parent.
                expandedOffset = 400.dpToPx()
                addBottomSheetCallback(bottomSheetCallback)
            }
            binding.recyclerView.apply {
                // Bottom padding grows by that same offset, so the end of the list can still
                // scroll into the part of the sheet that is on screen.
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + behavior.expandedOffset)
            }
            bottomSheetBehavior = behavior
            binding.closeButton.isVisible = true
            binding.closeButton.setOnClickListener { closePanel() }
        }
        binding.doneButton.setOnClickListener { closePanel() }
        val itemPadding = resources.getDimension(R.dimen.map_layer_item_decoration_padding)
            .toInt()
        // Adds spacing on the left and right of items only.
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(left = itemPadding, right = itemPadding))
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Highlight the header while the list is scrolled away from the top
                binding.header.isActivated = recyclerView.canScrollVertically(-1)
            }
        })
        binding.recyclerView.adapter = adapter
        // Fills the list for the first time; later changes arrive through
        // onSharedPreferenceChanged.
        refreshLayers()
    }
}
