/*
 * Shows the user's saved weather locations and a city search, and lets the user add, reorder,
 * delete and select locations or ask for the device's current location. Typing in the search box
 * drives locationViewModel.search. Results flow back through searchResultsObserver into
 * searchResultsAdapter, and a pick opens AddLocationFragment. Saved locations arrive through
 * locationsObserver, which rebuilds every row model for locationAdapter. Row actions go through
 * SaveItemClickListener to the view model and the permission launchers. One backPressedCallback,
 * the optional bottomSheetBehavior and the isRequestingLocation flag are shared by the back, sheet
 * and location-request paths.
 */
package com.cylara.news.weather.settings

import android.Manifest.permission
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.customview.widget.Openable
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.work.WorkManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.appwidget.WeatherWidgetProvider
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.ContextExtensions
import com.cylara.news.core.extensions.dpToPx
import com.cylara.news.core.extensions.hideKeyboard
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.FragmentLocationSettingsBinding
import com.cylara.news.network.ApiResult
import com.cylara.news.weather.BaseBindingFragment
import com.cylara.news.weather.LocationPermissionDialog
import com.cylara.news.weather.LocationUpdateUtils
import com.cylara.news.weather.LocationViewModel
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.weather.twcalerts.TwcAlertsManager
import com.nbcuni.telemundostation.telemundo39.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Field initializers run in declaration order when the fragment is constructed, so the launchers
 * and listeners below exist before onCreate, as registerForActivityResult requires.
 */
@AndroidEntryPoint
class LocationSettingsFragment :
    BaseBindingFragment<FragmentLocationSettingsBinding>(FragmentLocationSettingsBinding::inflate) {

    private val locationViewModel: LocationViewModel by activityViewModels()

    @Inject
    lateinit var locationHelper: LocationHelper

    @Inject
    lateinit var workManager: WorkManager

    @Inject
    lateinit var weatherWidgetProvider: WeatherWidgetProvider

    /**
     * Set in onViewCreated right after locationAdapter, and read later by toggleOrganize to turn
     * dragging on and off.
     */
    private lateinit var locationTouchCallBack: LocationTouchCallback
    /**
     * When true, the search box, organize button and footer stay hidden, and the flag is also
     * passed to the list adapter.
     */
    private var isWeatherAlerts: Boolean = false
    /**
     * Stays null unless the non-isBottomSheet branch of onViewCreated finds a BottomSheetBehavior
     * on the parent view, so every use goes through a safe call.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key both give false.
        isWeatherAlerts = arguments?.getBoolean("args_is_weather_alerts", false) ?: false

        // Registering with the fragment as lifecycle owner removes the callback when the fragment
        // is destroyed; whether it acts is controlled only by its isEnabled flag.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )
    }

    /**
     * The adapters are fields, and searchResultsAdapter lives as long as the fragment, so they are
     * emptied and detached before the views go away, to keep them from holding the destroyed
     * RecyclerViews.
     */
    override fun onDestroyView() {
        locationAdapter?.setItems(emptyList())
        binding.searchList.recyclerView.adapter = null
        binding.locationList.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        twcAlertsManager.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateSearchVisibility()

        // A new adapter is built for each view, and it must exist before LocationTouchCallback,
        // which takes it non-null.
        locationAdapter = LocationListAdapter(
            listener = saveItemClickListener,
            isWeatherAlerts = isWeatherAlerts
        )
        locationTouchCallBack = LocationTouchCallback(locationAdapter!!)
        ItemTouchHelper(locationTouchCallBack).attachToRecyclerView(binding.locationList.recyclerView)
        
        binding.searchBoxLayout.searchView.hint = getString(R.string.search_city_hint)

        // isBottomSheet() is inherited, so its meaning comes from the base class; the two branches
        // set up the toolbar, padding and back handling differently.
        if (isBottomSheet()) {
            if (findNavController().currentDestination?.id == R.id.locationSettings) {
                binding.toolbar.setVisibility(View.VISIBLE)
                // Unsetting the begin position and setting the end to 0 places the guideline at
                // the end edge.
                binding.guidelineContainer.guideline.setGuidelineBegin(ConstraintLayout.LayoutParams.UNSET)
                binding.guidelineContainer.guideline.setGuidelineEnd(0)
            } else {
                backPressedCallback.isEnabled = true
                // Keep the content clear of the bottom bar
                binding.root.apply {
                    // The bottom-bar height is added to whatever padding the freshly inflated root
                    // already has.
                    val bottomPadding =
                        paddingBottom + resources.getDimensionPixelSize(R.dimen.bottom_bar_height)
                    setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
                }
            }
        } else {
            binding.toolbar.setTitle(R.string.locations)
            binding.toolbar.visibility = View.VISIBLE
            
            // The fragment is hosted in a bottom sheet, driven by the parent view's behavior
            try {
                // The cast, or BottomSheetBehavior.from when the parent has no such behavior, can
                // throw, and the catch below then leaves bottomSheetBehavior null.
                val parentView = binding.root.parent as View
                val behavior = BottomSheetBehavior.from(parentView)

                backPressedCallback.isEnabled = true
                // The sheet starts hidden; expandBottomSheet opens it.
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
                behavior.expandedOffset = 0.dpToPx()
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }

                    // Any state change drops focus, which runs the search focus listener and
                    // closes search mode.
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        activity?.currentFocus?.clearFocus()

                        // Enable back button only when fully expanded
                        backPressedCallback.isEnabled = newState ==
                                BottomSheetBehavior.STATE_EXPANDED
                    }
                })
                bottomSheetBehavior = behavior
            } catch (e: Exception) {
                Timber.d(e, "Initializing location settings bottom sheet")
            }
        }

        // On the locationSettings destination the toolbar's up button is handled by NavigationUI;
        // anywhere else it goes through navigateBackToAlerts.
        if (findNavController().currentDestination?.id == R.id.locationSettings) {
            NavigationUI.setupWithNavController(binding.toolbar, findNavController())
            binding.toolbar.setNavigationIcon(R.drawable.ic_chevron_left)
        } else {
             binding.toolbar.setNavigationOnClickListener { 
                 navigateBackToAlerts()
             }
        }

        binding.closeButton.setOnClickListener {
            navigateBackToAlerts()
        }

        binding.doneButton.setOnClickListener {
            navigateBackToAlerts()
        }
        
        binding.locationList.textOrganize.setOnClickListener {
            toggleOrganize()
        }
        
        binding.locationList.recyclerView.itemAnimator = null
        binding.searchList.recyclerView.adapter = searchResultsAdapter
        binding.locationList.recyclerView.adapter = locationAdapter


        // Focus switches between two modes: when focused, the search results show and the saved
        // list and footer hide; when focus is lost, the reverse happens.
        binding.searchBoxLayout.searchView.setOnFocusChangeListener { _, isFocused ->
            // Hide footer while searching
            binding.footer.isVisible = isFocused.not()
            // Hide Location List
            binding.locationList.root.isVisible = !isFocused
            // Show Search
            binding.searchList.root.isVisible = isFocused

            if (isFocused) {
                binding.searchBoxLayout.clearButton.visibility = View.VISIBLE
            } else {
                binding.searchBoxLayout.clearButton.visibility = View.GONE
                binding.searchBoxLayout.root.hideKeyboard()
            }
            if (!isFocused) {
                // Clearing the text also fires afterTextChanged, so the view model receives an
                // empty query.
                binding.searchBoxLayout.searchView.text?.clear()
            }
        }


        // SEARCH
        locationViewModel.getSearchResults().observe(
            viewLifecycleOwner,
            searchResultsObserver
        )

        binding.searchBoxLayout.searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit, including clears, sends the full current text as a new search.
                locationViewModel.search(s.toString())
            }
        })
        
        binding.searchBoxLayout.clearButton.setOnClickListener {
            clearSearch()
        }

        locationViewModel.savedLocations.observe(
            viewLifecycleOwner,
            locationsObserver
        )
    }

    /**
     * Clearing focus runs the focus listener, which restores the saved-locations list and hides
     * the keyboard.
     */
    private fun clearSearch() {
        binding.searchBoxLayout.searchView.text?.clear()
        binding.searchBoxLayout.searchView.clearFocus()
    }

    private fun navigateBackToAlerts() {
        // The callback is disabled before branching, so it is already false when the else-if below
        // tests it.
        backPressedCallback.isEnabled = false

        // When isBottomSheet() is true, a WeatherFragment parent collapses its own sheet; any
        // other parent pops the nav stack.
        if (isBottomSheet()) {
            val parent = this.parentFragment
            if (parent is WeatherFragment) {
                parent.setSheetExpanded(false)
            } else {
                NavigationUI.navigateUp(findNavController(), null as Openable?)
            }
        } else if (backPressedCallback.isEnabled == false && parentFragment !is WeatherFragment) {
            NavigationUI.navigateUp(findNavController(), null as Openable?)
        } else if (binding.searchBoxLayout.searchView.isFocused) {
            // This is a direct call, not a dispatch, so the disabled flag does not block it. With
            // the search box focused it takes the clear-focus branch and does not call back into
            // this method.
            backPressedCallback.handleOnBackPressed()
        } else {
            // The back handler's last step comes back here, so the sheet is hidden at once, even
            // while it still slides.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Runs before the adapter and listeners are set up, so in alerts mode the search box can never
     * take focus and the focus listener never changes the footer.
     */
    private fun updateSearchVisibility() {
        binding.searchBoxLayout.root.isVisible = !isWeatherAlerts
        binding.locationList.textOrganize.isVisible = !isWeatherAlerts
        binding.footer.isVisible = !isWeatherAlerts
    }

    /**
     * One object serves both as the search-result listener and as the dismiss listener for the add
     * sheet it opens.
     */
    private inner class LocationAddListener :
        SearchResultsAdapter.Listener,
        AddLocationFragment.DismissListener {
        override fun onAddLocation(location: SavedLocation) {
            // Throws if the adapter is null; it is only null before onViewCreated or after
            // onDestroyView.
            val locationCount: Int =
                locationAdapter?.itemCount!!
            // With 10 rows already present the max-count message is shown instead; for example, 9
            // rows still opens the add sheet.
            if (locationCount >= 10) {
                MessageDialogFragment.newInstance(getString(R.string.max_count_reached)).show(
                    childFragmentManager, MessageDialogFragment::class.java.getSimpleName()
                )
            } else {
                AddLocationFragment.newInstance(location)
                    .setDismissListener(this)
                    .show(
                        childFragmentManager,
                        AddLocationFragment::class.java.getSimpleName()
                    )
            }
        }

        // AddLocationFragment.DismissListener
        override fun onDismiss() {
            // Leave the search and refresh the widgets
            clearSearch()
            // The context is checked because the sheet can be dismissed after the fragment is
            // detached.
            context?.let { ContextExtensions.updateWidgets(it, preferenceStorage) }
        }
    }

    /**
     * Must be declared above searchResultsAdapter: if the order were reversed, the adapter's
     * initializer would read this property before it is set.
     */
    private val locationAddListener = LocationAddListener()

    private var locationAdapter: LocationListAdapter? = null


    private val searchResultsAdapter = SearchResultsAdapter(locationAddListener)

    @Inject
    lateinit var locationUpdateUtils: LocationUpdateUtils

    @Inject
    lateinit var twcAlertsManager: TwcAlertsManager

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    /**
     * Set by the requestCurrentLocation callback and cleared by the next locationsObserver
     * emission, which refreshes the widgets once.
     */
    private var isRequestingLocation = false

    // Permission launchers
    private val foregroundPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
            if (!locationHelper.hasLocationPermission(requireContext())) {
                // The contract's result map is ignored and the permission is checked again. A
                // denial with no rationale to show opens the settings dialog; a grant retries the
                // location request.
                if (!shouldShowRequestPermissionRationale(permission.ACCESS_FINE_LOCATION)) {
                    LocationPermissionDialog.newInstance(false)
                        .show(childFragmentManager, LocationPermissionDialog.TAG)
                }
            } else {
                requestCurrentLocation()
            }
        }

    /**
     * Handles the background-location prompt, and passes true to the dialog where the foreground
     * path passes false.
     */
    private val backgroundPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                onLocationPermissionGranted()
                ContextExtensions.updateWidgets(requireContext(), preferenceStorage)
            } else {
                if (!shouldShowRequestPermissionRationale(permission.ACCESS_BACKGROUND_LOCATION)) {
                    LocationPermissionDialog.newInstance(true)
                        .show(childFragmentManager, LocationPermissionDialog.TAG)
                }
            }
        }

    /**
     * The spinner shows only while loading. Loading clears the old results, and an error clears
     * them only when it is an IndexOutOfBoundsException, so other errors leave the last results on
     * screen.
     */
    private val searchResultsObserver = Observer<ApiResult<ArrayList<SavedLocation>>> { result ->
        binding.searchList.loading.setVisibility(if (result is ApiResult.ApiLoading) View.VISIBLE else View.GONE)
        when (result) {
            is ApiResult.ApiSuccess ->
                searchResultsAdapter.setItems(result.data)

            is ApiResult.ApiLoading -> searchResultsAdapter.setItems(null)
            is ApiResult.ApiError -> {
                if (result.error is IndexOutOfBoundsException) {
                    searchResultsAdapter.setItems(null)
                }
            }
        }
    }

    /**
     * Each emission rebuilds every row model from scratch, and a null list empties the adapter.
     */
    private val locationsObserver = Observer<List<SavedLocation>?> { list: List<SavedLocation>? ->
        val models: java.util.ArrayList<LocationItemModel> = java.util.ArrayList<LocationItemModel>()
        // The widget refresh runs on the first emission after a successful location request, and
        // the flag is then reset so later emissions skip it.
        if (isRequestingLocation) {
            ContextExtensions.updateWidgets(requireContext(), preferenceStorage)
            isRequestingLocation = false
        }
        if (list != null) {
            for (savedLocation: SavedLocation in list) {
                val model: LocationItemModel = LocationItemModel(
                    requireContext(), savedLocation, locationHelper,
                    listener = object : LocationItemModel.Listener {
                        override fun onAlertToggled(loc: SavedLocation, alertToggled: String) {
                            locationViewModel.updateLocation(loc)
                            // The untracked check uses the toggled loc, while the analytics module
                            // below is chosen from the loop's savedLocation; the order is current,
                            // then market, then user-added as the fallback.
                            if (LocationTypes.isUntracked(loc).not()) {
                                val module: ActionModule =
                                    if (LocationTypes.isCurrentLocation(savedLocation)) ActionModule.WEATHER_CURRENT_LOCATION
                                    else if (LocationTypes.isMarketLocation(
                                            savedLocation
                                        )
                                    ) ActionModule.WEATHER_MARKET_LOCATION
                                    else ActionModule.WEATHER_USER_ADDED_LOCATION
                                analyticsManager.trackAlertToggle(module, alertToggled)
                            }
                        }
                    }
                )
                // The alert state is copied onto the model after construction, so the row starts
                // out matching the stored location.
                model.setAlertState(savedLocation.getAlertState())
                models.add(model)
            }
        }
        locationAdapter?.setItems(models)
    }


    /**
     * Created enabled, and switched on and off by onViewCreated, the sheet state callback and
     * navigateBackToAlerts.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The order of precedence is: leave search first, then hide an expanded sheet, and
            // only then navigate back.
            if (binding.searchBoxLayout.searchView.isFocused) {
                binding.searchBoxLayout.searchView.clearFocus()
                binding.searchBoxLayout.searchView.hideKeyboard()
            } else {
                if ((bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    navigateBackToAlerts()
                }
            }
        }
    }
    
    /**
     * Receives the result of the location-settings resolution prompt; the request is retried only
     * on RESULT_OK.
     */
    private val locationSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            requestCurrentLocation()
        }
    }

    private inner class SaveItemClickListener :
        LocationListAdapter.Listener {
        override fun onLocationsReordered(locations: ArrayList<SavedLocation>) {
            locationViewModel.reorderLocations(locations)
        }

        /**
         * forceGps goes straight to the foreground request. Otherwise the view model runs the
         * background-permission flow, and its lambda performs the same post-grant steps as the
         * launcher.
         */
        override fun onRequestLocation(forceGps: Boolean) {
            if (forceGps) {
                requestCurrentLocation()
            } else {
                locationViewModel.requestBackgroundLocation(
                    this@LocationSettingsFragment,
                    backgroundPermissionLauncher
                ) {
                    onLocationPermissionGranted()
                }
            }
        }

        override fun onDeleteLocation(location: SavedLocation) {
            // Locations that cannot be deleted get an explanatory dialog and are not removed.
            if (location.isDeletable()) {
                locationViewModel.deleteLocation(location)
            } else {
                MessageDialogFragment.newInstance(
                    getString(R.string.delete_location_msg)
                ).show(
                    childFragmentManager, MessageDialogFragment::class.java.getSimpleName()
                )
            }
        }

        override fun onLocationSelected(location: SavedLocation) {
            locationViewModel.selectLocation(location)
            context?.let {
                ContextExtensions.updateWidgets(it, preferenceStorage)
                // Widgets are both updated and refreshed through WorkManager, and only while the
                // fragment still has a context.
                weatherWidgetProvider.refresh(it, workManager)
            }
        }
    }

    private val saveItemClickListener = SaveItemClickListener()




    private fun requestCurrentLocation() {
        locationViewModel.requestCurrentLocation(
            this,
            foregroundPermissionsLauncher,
            resolutionLauncher = locationSettingsLauncher
        ) { success ->
            isRequestingLocation = success
        }
    }

    private fun onLocationPermissionGranted() {
        locationUpdateUtils.requestLocationUpdate()
        locationUpdateUtils.scheduleLocationUpdates()
        // Only the first row is redrawn, so it can reflect the new permission.
        locationAdapter?.notifyItemChanged(0)
    }

    private fun toggleOrganize() {
        // Throws if the adapter is null; this method is only reached from the organize button,
        // which is wired after the adapter exists.
        locationAdapter?.setOrganizing(!locationAdapter?.isOrganizing()!!)
        val isOrganizing = locationAdapter?.isOrganizing()!!
        
        if (isOrganizing) {
            binding.locationList.textOrganize.text = getString(R.string.done)
             locationTouchCallBack.setDragEnabled(true) // Enable dragging
            binding.locationList.organizeHint.visibility = View.VISIBLE
        } else {
            binding.locationList.textOrganize.text = getString(R.string.organize)
            locationTouchCallBack.setDragEnabled(false) // Disable dragging
             binding.locationList.organizeHint.visibility = View.GONE
        }

        // Hide Search
        binding.searchBoxLayout.root.isVisible = !locationAdapter?.isOrganizing()!!
    }

    /**
     * Does nothing when no bottom-sheet behavior was found in onViewCreated.
     */
    fun expandBottomSheet() {
         bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
