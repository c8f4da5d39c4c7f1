/*
 * Shows a weather radar map with a draggable forecast panel, and keeps the map, the forecast
 * content, the bottom navigation and the radar controls in step with where that panel sits.
 * onCreate prepares the map lifecycle manager. onViewCreated wires the map view, the LiveData
 * observers and the layout: bottom sheets in portrait, or a MotionLayout in landscape. When the
 * map reports ready, initMapWhenReady applies the layer, overlays and map type, then starts
 * observing the selected location, which moves the camera and loads weather. The viewActive flag,
 * set in onViewCreated and cleared in onDestroyView, guards the posted callbacks. forecastOffset,
 * radarControlsVisible and the bottom navigation position are saved and replayed on restore.
 */
package com.cylara.news.weather

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.geometry.LatLng
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.SwipeDirection
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.home.databinding.FragmentWeatherBinding
import com.cylara.news.news.HomePage
import com.cylara.news.weather.forecast.WeatherForecastFragment
import com.cylara.news.weather.interactiveradar.NbcGeoCallOutView
import com.cylara.news.weather.interactiveradar.WsiMapLifeCycleManager
import com.cylara.news.weather.interactiveradar.LayerItem
import com.cylara.news.weather.interactiveradar.settings.MapLayerSettingsFragment
import com.cylara.news.weather.settings.LocationSettingsFragment
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.core.extensions.ContextExtensions
import com.cylara.news.core.extensions.asDp
import com.cylara.news.core.extensions.fragmentLazy
import com.cylara.news.weather.interactiveradar.RadarMapUtils
import com.cylara.news.weather.interactiveradar.RadarAdLoader
import com.cylara.news.weather.interactiveradar.RadarDelegate
import com.cylara.news.weather.interactiveradar.RadarEventListener
import com.cylara.news.weather.interactiveradar.settings.LayerListAdapter
import com.nbcuni.telemundostation.telemundo39.R
import com.weather.pangea.event.CameraChangedEvent
import com.weather.pangea.map.camera.CancelableCallback
import com.weather.pangea.model.overlay.Anchor
import com.weather.pangea.model.overlay.IconBuilder
import com.wsi.mapsdk.map.OnWSIMapViewReadyCallback
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapType
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView
import com.wsi.mapsdk.radar.RadarStatus
import com.wsi.mapsdk.radar.SmartRadarManager
import com.wsi.mapsdk.radar.StatusMsg
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.util.ArrayList
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * One onClick serves the info, locations and current-location buttons, which are registered in
 * both layouts, and the full-screen button, which is registered only in portrait.
 */
@AndroidEntryPoint
class WeatherFragment : BaseWeatherFragment<FragmentWeatherBinding>(
    FragmentWeatherBinding::inflate
), View.OnClickListener {

    @Inject
    lateinit var configUtils: ConfigUtils

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var radarAdManager: RadarAdLoader

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * The last slideOffset reported by the forecast sheet. BottomSheetBehavior reports -1 when
     * hidden, 0 when collapsed and 1 when expanded. It is saved under "forecast_state" in portrait
     * and replayed by restoreSheetState.
     */
    private var forecastOffset = -1f
    /**
     * Mirrors the last setRadarControlsVisible call so portrait restores can show or hide the
     * controls again.
     */
    private var radarControlsVisible = false
    /**
     * Set only by locationObserver. onClick reads it to decide whether the GPS button just
     * re-centres or asks for a new device location.
     */
    private var currentLocation: SavedLocation? = null
    /**
     * Derived from currentLocation. While it is null, updateMapLocation does not load weather, so
     * the onResume call is a no-op until a location arrives.
     */
    private var currentLatLng: LatLng? = null

    /**
     * Both behaviors are assigned only in the portrait branch of onViewCreated. In landscape they
     * stay null, and every ?. use of them does nothing.
     */
    private var forecastBehavior: BottomSheetBehavior<FragmentContainerView>? = null
    private var radarBehavior: BottomSheetBehavior<FragmentContainerView>? = null
    /**
     * Built on first use from the map view, the view model's radar layers and the stored
     * selection. applySelectedLayer may later insert the selected layer at its head.
     */
    private val layerList: ArrayList<LayerItem> by fragmentLazy {
        RadarMapUtils.buildLayerItems(
            wsiMapView,
            requireContext(),
            weatherViewModel.radarLayers,
            preferenceStorage.selectedLayer ?: ""
        )
    }

    /**
     * True from onViewCreated until onDestroyView. Posted runnables and sheet callbacks check it
     * so work queued before the view goes away does not touch the binding afterwards.
     */
    private var viewActive = false

    /**
     * The one location marker this fragment places. showLocationOnMap removes the previous marker
     * before adding a new one.
     */
    private var locationMarker: WSIMarkerView? = null

    /**
     * Both view models are scoped to the activity, so their state outlives this fragment's view.
     */
    private val weatherViewModel: WeatherViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by activityViewModels()
    /**
     * Created on first use. Its "more layers" entry opens MapLayerSettingsFragment in the settings
     * container.
     */
    private val layerListAdapter by fragmentLazy {
        LayerListAdapter(preferenceStorage, analyticsManager, object : LayerListAdapter.LayerSelectionListener {
            override fun onMoreLayersClicked() {
                showMapLayerSettings()
            }
        })
    }

    // Only the layer change is handled here, the other callbacks keep their default implementations
    private val radarLayerListener = object : RadarEventListener {
        // When the map switches raster layer, for example under smart radar, the live-radar entry
        // in the layer list is relabelled.
        override fun onActiveRasterLayerChanged(layer: WSIMapRasterLayer?) {
            updateSelectedLayerFromMap(layer)
        }
    }

    /**
     * Created with the fragment. It is set on the map in initMapWhenReady, bound to both radar
     * timelines in updateMapLocationWith, and cleared in onDestroyView.
     */
    private val radarDelegate: RadarDelegate = RadarDelegate().apply {
        addListener(radarLayerListener)
    }

    /**
     * Reads the binding on each access, so it is only usable while the view exists.
     */
    private val wsiMapView: WSIMapView
        get() = binding.mapView

    /**
     * Looked up on each access; null while the child fragment is not attached.
     */
    private val weatherForecastFragment: WeatherForecastFragment?
        get() = childFragmentManager.findFragmentById(R.id.weatherForecast) as? WeatherForecastFragment

    /**
     * Looked up in the activity layout. When the layout has no such view, animateBottomNav returns
     * at once.
     */
    private val bottomNavigationView: BottomNavigationView?
        get() = requireActivity().findViewById(R.id.bottomNavigation)

    /**
     * Only request code 2222 is handled: RESULT_OK retries the location request, and any other
     * result turns the GPS button off.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2222) {
            if (resultCode == Activity.RESULT_OK) {
                requestCurrentLocation()
            } else {
                setGpsButtonActive(false)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onCameraChanged(cameraChangedEvent: CameraChangedEvent) {
        binding.geoCallOut.removeAllViews()
        if (!weatherViewModel.isCameraMoving()) binding.weatherHeader.currentLocation.setBackgroundResource(
            R.drawable.ic_gps_unselected
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.locations -> openLocationSettings()
            R.id.fullScreen -> onFullScreenClicked(v as ImageView)
            R.id.currentLocation -> {
                // If the stored location is already the device location, the map only re-centres
                // on it. Otherwise the request flag is set and the button starts animating. The
                // location that comes back is handled in locationObserver, which checks that flag.
                if (currentLocation != null && LocationTypes.isCurrentLocation(currentLocation!!)) {
                    updateMapLocationWith(currentLocation!!)
                } else {
                    locationViewModel.setCurrentLocationRequested(true)
                    setGpsButtonActive(true)
                    requestCurrentLocation()
                }
            }
            // Toggles the legend only; setRadarControlsVisible can override it later.
            R.id.info_button -> {
                binding.radarLegend.visibility =
                    if (binding.radarLegend.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Only landscape layouts flag the camera as moving until the next frame of the map view.
     * Camera events fired by the relayout in between then leave the GPS icon alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isLandscapeLayout()) return
        weatherViewModel.setCameraMoving(true)
        wsiMapView.post { weatherViewModel.setCameraMoving(false) }
    }

    /**
     * The lifecycle manager gets the view model's map state before super.onCreate. The back
     * callback is tied to this fragment's lifecycle and starts disabled; forecast sheet state
     * changes enable it.
     */
    override fun onCreate(bundle: Bundle?) {
        mapLifeCycleManager.initialize(requireContext(), weatherViewModel.mapState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
        super.onCreate(bundle)
    }

    /**
     * Teardown order matters. The bottom navigation is restored, then viewActive is cleared so
     * already posted runnables bail out. The adapter, ad loader and delegate are released, and the
     * radar managers are detached and stopped before the map view's onDestroy. Finally the sheet
     * callbacks and the preference listener are removed so nothing calls back into the dead
     * binding.
     */
    override fun onDestroyView() {
        animateBottomNav(hidden = false)

        viewActive = false
        binding.layerRecyclerView.adapter = null
        radarAdManager.destroy()
        radarDelegate.clear()
        binding.mapView.run {
            smartRadarManager?.setOnSmartRadarListener(null)
            radarStatusManager?.stop()
            smartRadarManager?.stop()
            setDelegate(null)
            onDestroy()
        }

        forecastBehavior?.removeBottomSheetCallback(forecastSheetCallback)
        radarBehavior?.removeBottomSheetCallback(radarSheetCallback)

        (preferenceStorage as SharedPreferenceStorage).unregisterOnChangeListener(preferenceListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Balanced with the register call in onResume, so camera events only arrive while the
        // fragment is resumed.
        wsiMapView.wsiMap.eventBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        wsiMapView.wsiMap.eventBus.register(this)
        // Reloads weather for the last known location on each resume; nothing loads until
        // locationObserver has set currentLatLng.
        updateMapLocation()
        analyticsManager.trackPageView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // May be called after onDestroyView, so nothing is written without a live binding. That
        // leaves the bundle without map or layout keys.
        if (!isBindingInitialized() || !viewActive) return
        wsiMapView.onSaveInstanceState(outState)

        // Landscape stores the MotionLayout state id. Portrait stores the sheet offset and control
        // visibility. Both store whether the bottom navigation is moved.
        if (isLandscapeLayout()) {
            outState.putInt("motion_layout_state", binding.weather.currentState)
        } else {
            outState.putFloat("forecast_state", forecastOffset)
            outState.putBoolean("radar_visibility", radarControlsVisible)
        }
        outState.putBoolean("bottom_nav_state", isBottomNavMoved())
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Set first so the posted work queued below, such as restoreSheetState and the weatherData
        // replay, sees an active view.
        viewActive = true
        mapLifeCycleManager.attachMapView(binding.mapView)
        preferenceStorage.lastPage = HomePage.WEATHER.value
        // The map view gets the saved bundle before the delegate and ready callback are attached.
        // The ready callback later drives initMapWhenReady.
        wsiMapView.onCreate(bundle)
        wsiMapView.setDelegate(NbcGeoCallOutView(binding.geoCallOut))
        wsiMapView.setOnMapReadyCallback(mapReadyCallback)
        RadarMapUtils.configureLayers(wsiMapView, weatherViewModel.radarLayers)
        viewLifecycleOwner.lifecycle.addObserver(mapLifeCycleManager)
        weatherViewModel.showAlerts.observe(viewLifecycleOwner, expandObserver)
        weatherViewModel.collapseForecast.observe(viewLifecycleOwner, collapseObserver)
        // When new weather arrives while the sheet is collapsed, onSlide is replayed after layout
        // so the forecast content re-applies the collapsed look. Example with showAlerts false:
        // top equals collapsedOffset, so the else branch gives progress (collapsed - half) /
        // (collapsed - half) = 1.
        weatherViewModel.weatherData.observe(viewLifecycleOwner) {
            if (forecastBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.weatherForecast.post {
                    if (viewActive) forecastSheetCallback.onSlide(binding.weatherForecast, 0f)
                }
            }
        }

        // When the radar ad fails, the forecast sheet's peek height becomes 119.asDp() and the ad
        // container is hidden.
        radarAdManager.setOnAdFailedListener {
            forecastBehavior?.peekHeight = 119.asDp()
            binding.radarAdContainer.visibility = View.GONE
        }

        binding.infoButton.setOnClickListener(this)
        binding.weatherHeader.locations.setOnClickListener(this)
        binding.weatherHeader.currentLocation.setOnClickListener(this)

        // Landscape uses the MotionLayout transition instead of bottom sheets.
        // MotionTransitionListener reacts when it reaches either end.
        if (isLandscapeLayout()) {
            binding.weather.addTransitionListener(MotionTransitionListener())
            bundle?.let {
                val state = it.getInt("motion_layout_state", binding.weather.startState)
                // Restored into a non-start state, the layout jumps to the end at once. The bottom
                // navigation is hidden after the first layout pass. A bundle saved in portrait has
                // no state and restores as the start.
                if (binding.weather.startState != state) {
                    binding.weather.transitionToEnd()
                    view.post { animateBottomNav(hidden = true) }
                }
            }
        } else {
            // Portrait starts the forecast sheet half expanded and records that as
            // forecastSheetState, so the first settled change away from it is tracked as a swipe.
            // Restoring is posted until after the root is laid out, because the map shift depends
            // on its height.
            binding.fullScreen.setOnClickListener(this)
            val forecastSheetBehavior = BottomSheetBehavior.from(binding.weatherForecast)
            forecastSheetBehavior.addBottomSheetCallback(forecastSheetCallback)
            forecastSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            forecastSheetState = BottomSheetBehavior.STATE_HALF_EXPANDED
            binding.root.post { restoreSheetState(forecastSheetBehavior, bundle) }
            forecastBehavior = forecastSheetBehavior

            val radarSheetBehavior = BottomSheetBehavior.from(binding.fragmentContainer)
            radarSheetBehavior.addBottomSheetCallback(radarSheetCallback)
            // The radar settings sheet starts hidden and is only shown by setSheetExpanded.
            radarSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            radarBehavior = radarSheetBehavior
        }

        // The preference listener is registered last and removed in onDestroyView. Later changes
        // to overlays, layer or map type re-apply to the map.
        binding.layerRecyclerView.adapter = layerListAdapter
        (preferenceStorage as SharedPreferenceStorage).registerOnChangeListener(preferenceListener)
    }

    /**
     * Shifts the map first for the half-expanded position, then replays the saved offset, bottom
     * navigation and controls. Example: with halfExpandedRatio 0.5 and a root 2000 px tall, the
     * map moves up by 1000 * 0.5 = 500 px.
     */
    private fun restoreSheetState(behavior: BottomSheetBehavior<*>, bundle: Bundle?) {
        if (!viewActive) return
        applySheetOffset(behavior.halfExpandedRatio)
        if (bundle != null) {
            // Bundle.getFloat returns 0 when the key is absent, so a bundle saved in landscape
            // restores as offset 0. -1 is also the offset of a sheet that never slid: it is
            // replayed only when the sheet is hidden.
            forecastOffset = bundle.getFloat("forecast_state")
            if (forecastOffset != -1f || behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                forecastSheetCallback.onSlide(binding.weatherForecast, forecastOffset)
            }
            // The saved "moved" flag is passed straight in as hidden. A bundle without the key
            // restores the bottom navigation as shown.
            animateBottomNav(bundle.getBoolean("bottom_nav_state", false))
            setRadarControlsVisible(bundle.getBoolean("radar_visibility", false))
        }
    }

    /**
     * Runs only when the map is ready and authorised and the view is active. Layer, overlays and
     * map type are applied before the delegate and smart radar listener are set. The location
     * observer is added last, so the camera only moves on a configured map. LiveData delivers its
     * latest value to a new observer, so a stored location is applied at once.
     */
    private fun initMapWhenReady(view: WSIMapView) {
        if (view.isReady && WSIMapView.isAuthorized() && viewActive) {
            applySelectedLayer()
            applyGeoOverlays()
            applyMapType()
            view.wsiMap.setDelegate(radarDelegate)
            view.smartRadarManager?.setOnSmartRadarListener(SmartRadarListener())
            locationViewModel.selectedLocation.observe(viewLifecycleOwner, locationObserver)
        }
    }

    /**
     * Reacts only to the three keys below. A map type change also refreshes the legend, because
     * legend drawables are picked by a light or dark suffix.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            SharedPreferenceStorage.KEY_SELECTED_OVERLAYS -> applyGeoOverlays()
            SharedPreferenceStorage.KEY_SELECTED_LAYER -> applySelectedLayer()
            SharedPreferenceStorage.KEY_MAP_TYPE -> {
                applyMapType()
                updateLegend()
            }
        }
    }

    /**
     * Only true expands the sheet; false leaves its state unchanged.
     */
    private val expandObserver = Observer<Boolean> { visible ->
        if (visible) forecastBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Any emission steps the sheet down from expanded to half expanded. In other states it does
     * nothing.
     */
    private val collapseObserver = Observer<Boolean> {
        if (forecastBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)
            forecastBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }

    /**
     * If this location answers a GPS request, the location setting is updated and the button
     * animation stops. The request flag is cleared on every emission. The location is then stored,
     * weather is loaded for it, and the map moves to it.
     */
    private val locationObserver = Observer<SavedLocation> { location ->
        if (locationViewModel.isCurrentLocationRequested()) {
            ContextExtensions.updateLocationSetting(requireContext(), preferenceStorage)
            setGpsButtonActive(false)
        }
        locationViewModel.setCurrentLocationRequested(false)
        currentLocation = location
        currentLatLng = LatLng(location.latitude, location.longitude)
        updateMapLocation()
        updateMapLocationWith(location)
    }

    /**
     * Created with the fragment. onCreate initialises it, and onViewCreated attaches each new map
     * view and adds it as a view lifecycle observer.
     */
    private val mapLifeCycleManager = WsiMapLifeCycleManager()

    /**
     * Posting defers initMapWhenReady to the map view's message queue, after the ready callback
     * returns.
     */
    private val mapReadyCallback = OnWSIMapViewReadyCallback { view -> view.post { initMapWhenReady(view) } }

    /**
     * On finish, the GPS icon is refreshed and the moving flag is cleared. On cancel, only the
     * flag is cleared. Both post through view?.post, so when the view is gone neither runs.
     */
    private val mapCameraCallback = object : CancelableCallback {
        override fun onFinish() {
            view?.post { if (!viewActive) return@post
                refreshGpsButton()
                weatherViewModel.setCameraMoving(false) }
        }
        override fun onCancel() { view?.post { weatherViewModel.setCameraMoving(false) } }
    }

    /**
     * The last settled forecast state (expanded, collapsed, hidden or half expanded) recorded by
     * onStateChanged. Dragging and settling are never stored. trackSheetSwipe reads it as the
     * previous state.
     */
    private var forecastSheetState: Int = -1
    private val forecastSheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {

            // Drives the forecast content from the sheet's top edge. Example: sheet height 1000,
            // halfExpandedRatio 0.5 and peek 200 give halfExpandedOffset 500 and collapsedOffset
            // 800. Top 650 gives progress 150 / 300 = 0.5. Without alerts, top 250 gives bottom
            // translation 250 / 500 = 0.5. With alerts, top 250 shows the forecast at offset 250,
            // and top 0 shows the alerts tab.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (!viewActive) return

                forecastOffset = slideOffset
                val top: Int = bottomSheet.top
                val halfExpandedOffset: Int = getHalfExpandedOffset(bottomSheet)
                val collapsedOffset: Int = getCollapsedOffset(bottomSheet)

                applySheetOffset(slideOffset)

                weatherForecastFragment?.let { fragment ->
                    when {
                        weatherViewModel.showAlerts.value == true -> {
                            if (top == 0) {
                                fragment.showAlertsTab()
                            } else if (top >= halfExpandedOffset) {
                                val overdrivenOffset = top - halfExpandedOffset
                                val totalRange = collapsedOffset - halfExpandedOffset
                                fragment.applyTransitionProgress(overdrivenOffset.toFloat() / totalRange)
                            } else {
                                val offset = halfExpandedOffset - top
                                fragment.showForecastAt(if (offset < 0) 0 else offset)
                            }
                        }
                        top < halfExpandedOffset -> {
                            fragment.applyBottomTranslation(top.toFloat() / halfExpandedOffset)
                        }
                        else -> {
                            val overdrivenOffset = top - halfExpandedOffset
                            val totalRange = collapsedOffset - halfExpandedOffset
                            fragment.applyTransitionProgress(overdrivenOffset.toFloat() / totalRange)
                        }
                    }
                }

                // Only offsets between collapsed (0) and hidden (-1) drive the layout.
                // -slideOffset maps collapsed to progress 0 and hidden to progress 1, so the
                // layout moves toward its end as the sheet hides.
                if (slideOffset <= 0) binding.weather.progress = -slideOffset
            }

            override fun onStateChanged(bottomSheet: View, state: Int) {
                if (!viewActive) return
                val fragment = weatherForecastFragment ?: return
                // Back is intercepted in every state except half expanded, where it falls through
                // to the default handling.
                backPressCallback.isEnabled = state != BottomSheetBehavior.STATE_HALF_EXPANDED
                // Controls are first shown only for hidden. The state branches below then set them
                // again: shown for collapsed and hidden, hidden for expanded and half expanded.
                setRadarControlsVisible(state == BottomSheetBehavior.STATE_HIDDEN)
                // A swipe is tracked only when the state differs from the last settled one and
                // neither of them is hidden. Example: half expanded to expanded is tracked, while
                // hidden to collapsed is not. Dragging and settling pass this check, but
                // trackSheetSwipe ignores them.
                val changed = state != forecastSheetState && forecastSheetState != BottomSheetBehavior.STATE_HIDDEN &&
                        state != BottomSheetBehavior.STATE_HIDDEN
                if (changed) trackSheetSwipe(state)

                when (state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        animateBottomNav(hidden = false)
                        setRadarControlsVisible(false)
                        forecastSheetState = state
                    }
                    // Collapsed clears alerts, hides the bottom navigation, returns the layout to
                    // its start and lets the forecast fragment show the radar ad.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        weatherViewModel.showAlerts.value = false
                        animateBottomNav(hidden = true)
                        binding.weather.transitionToStart()
                        fragment.showRadarAd(radarAdManager)
                        setRadarControlsVisible(true)
                        forecastSheetState = state
                    }
                    // Hidden is full-screen radar: the layout runs to its end and the radar ad
                    // loads into this fragment's own container.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        weatherViewModel.showAlerts.value = false
                        animateBottomNav(hidden = true)
                        binding.weather.transitionToEnd()
                        radarAdManager.loadAd(binding.radarAdContainer, weatherViewModel.getAdConfig("RADAR AD"))
                        setRadarControlsVisible(true)
                        forecastSheetState = state
                    }
                    // Half expanded shows the bottom navigation and resets the forecast fragment's
                    // alerts tab.
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        weatherViewModel.showAlerts.value = false
                        animateBottomNav(hidden = false)
                        fragment.resetAlertsTab()
                        setRadarControlsVisible(false)
                        forecastSheetState = state
                    }
                }
            }

            // Top position of the sheet when it rests collapsed
            private fun getCollapsedOffset(bottomSheet: View): Int =
                bottomSheet.height - forecastBehavior!!.peekHeight

            // Top position of the sheet when it rests half expanded
            private fun getHalfExpandedOffset(bottomSheet: View): Int =
                (bottomSheet.height * (1 - forecastBehavior!!.halfExpandedRatio)).toInt()
        }

    /**
     * Registered only in portrait. When it expands, the radar controls and bottom navigation are
     * hidden. When it hides, the bottom navigation returns if the forecast sheet is expanded or
     * half expanded, and the controls return only if the forecast sheet is collapsed.
     */
    private val radarSheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
            override fun onStateChanged(bottomSheet: View, state: Int) {
                when (state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setRadarControlsVisible(false)
                        animateBottomNav(hidden = true)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        if (forecastBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                            animateBottomNav(hidden = false)
                        } else if (forecastBehavior?.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                            animateBottomNav(hidden = false)
                        }
                        setRadarControlsVisible(forecastBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED)
                    }
                }
            }
        }

    /**
     * If every requested permission is granted, the location request runs again. An empty result
     * map also counts as granted, because all on an empty collection is true. On denial, the
     * button is turned off. When the platform says no rationale should be shown,
     * LocationPermissionDialog is shown as well.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val allGranted = result.values.all { it }
            if (allGranted) {
                requestCurrentLocation()
            } else {
                val shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                if (!shouldShow) {
                    LocationPermissionDialog.newInstance(false).show(
                        childFragmentManager, LocationPermissionDialog.TAG
                    )
                    setGpsButtonActive(false)
                } else {
                    setGpsButtonActive(false)
                }
            }
        }

    /**
     * Starts disabled. Whatever the forecast sheet's state, back returns it to half expanded. Once
     * half expanded, onStateChanged disables the callback again.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            forecastBehavior?.let {
                if (it.state == BottomSheetBehavior.STATE_HIDDEN) {
                    it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                } else if (it.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                } else if (it.state != BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            }
        }
    }

    /**
     * Receives the outcome of a resolution prompt started by the location request. RESULT_OK
     * retries the request; anything else turns the button off.
     */
    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                requestCurrentLocation()
            } else {
                setGpsButtonActive(false)
            }
        }

    /**
     * Looks the settings fragment up by its class-name tag and does nothing if it is absent.
     * commitAllowingStateLoss lets the removal go through even after state has been saved.
     */
    fun removeMapLayerSettings() {
        val fragment = childFragmentManager.findFragmentByTag(MapLayerSettingsFragment::class.java.name)
        if (fragment != null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
            binding.fragmentContainer.visibility = View.GONE
        }
    }

    /**
     * Both launchers are handed to the view model, which decides whether to ask for permission or
     * resolution. Only a refusal is handled here. A successful location arrives through
     * locationObserver.
     */
    private fun requestCurrentLocation() {
        locationViewModel.requestCurrentLocation(
            this,
            permissionLauncher,
            resolutionLauncher = intentSenderLauncher
        ) { granted ->
            if (!granted) setGpsButtonActive(false)
        }
    }

    /**
     * Switching to the toggle drawable and then starting it on a later frame lets
     * startGpsAnimation find the new AnimationDrawable as the background.
     */
    private fun setGpsButtonActive(active: Boolean) {
        if (active) {
            binding.weatherHeader.currentLocation.setBackgroundResource(R.drawable.ic_gps_toggle)
            view?.post { startGpsAnimation() }
        } else {
            binding.weatherHeader.currentLocation.setBackgroundResource(R.drawable.ic_gps_unselected)
        }
    }

    /**
     * AnimationDrawable.start does nothing while the animation runs, so stopping first makes it
     * replay from its first frame.
     */
    private fun startGpsAnimation() {
        if (!viewActive) return
        val background = binding.weatherHeader.currentLocation.background
        if (background is AnimationDrawable) {
            if (background.isRunning) {
                background.stop()
            }
            background.start()
        }
    }

    /**
     * After the commit, the sheet is expanded and the container is shown. The bottom navigation is
     * hidden only in portrait; in landscape it is shown.
     */
    fun openLocationSettings() {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = LocationSettingsFragment()
        transaction.replace(R.id.fragmentContainer, fragment, LocationSettingsFragment::class.java.name)
            .runOnCommit {
                fragment.expandBottomSheet()
                animateBottomNav(hidden = !isLandscapeLayout())
                setSheetExpanded(true)
            }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same flow as openLocationSettings, except the container is also made visible right away,
     * before the commit runs.
     */
    private fun showMapLayerSettings() {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = MapLayerSettingsFragment()
        transaction.replace(R.id.fragmentContainer, fragment, MapLayerSettingsFragment::class.java.name)
        transaction.runOnCommit {
            fragment.expandPanel()
            animateBottomNav(hidden = !isLandscapeLayout())
            setSheetExpanded(true)
        }
        transaction.commitAllowingStateLoss()
        binding.fragmentContainer.visibility = View.VISIBLE
    }

    /**
     * Landscape toggles the container's visibility in the start constraint set. Portrait moves the
     * radar sheet between expanded and collapsed, so false collapses it rather than hiding it.
     */
    fun setSheetExpanded(show: Boolean) {
        if (isLandscapeLayout()) {
            val constraintSet = binding.weather.getConstraintSet(R.id.start)
            constraintSet.setVisibility(R.id.fragmentContainer, if (show) View.VISIBLE else View.GONE)
            constraintSet.applyTo(requireActivity().findViewById<ConstraintLayout>(R.id.weather))
        } else {
            radarBehavior?.state = if (show) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Negative offsets clamp to 0, so collapsed and hidden leave the map unshifted. Example: root
     * 2000 and offset 0.5 give translationY -(1000) * 0.5 = -500. The logo's bottom margin is the
     * rounded offset: 0 below 0.5, and 1 from 0.5 up to 1.
     */
    private fun applySheetOffset(offset: Float) {
        if (viewActive) {
            var value = offset
            if (value < 0f) {
                value = 0f
            }
            wsiMapView.translationY = -(binding.root.height / 2) * value
            wsiMapView.wsiMap.mapSettings?.setLogoMargins(10.asDp(), 0, 0, abs(value.roundToInt()))
        }
    }

    // hidden = true slides the bottom navigation out of the screen
    private fun animateBottomNav(hidden: Boolean) {
        val view = bottomNavigationView ?: return
        // These early returns skip the animation when y already equals the target. Otherwise
        // translationY animates over 350 ms with accelerate-decelerate easing.
        if (hidden && view.y == view.height.toFloat()) return
        if (!hidden && view.y == 0f) return
        val animator = view.animate().translationY(if (hidden) view.height.toFloat() else 0f)
        animator.duration = 350L
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    /**
     * Any non-zero translation counts as moved, including part-way through an animation. Without a
     * bottom navigation view the null comparison is true.
     */
    private fun isBottomNavMoved(): Boolean = bottomNavigationView?.translationY != 0f

    /**
     * Toggles between hidden (full-screen radar) and collapsed and swaps the icon to match. In
     * landscape forecastBehavior is null, so it returns before tracking anything.
     */
    private fun onFullScreenClicked(view: ImageView) {
        val behavior = forecastBehavior ?: return
        val state = behavior.state
        val type: WeatherClickType
        if (state != BottomSheetBehavior.STATE_HIDDEN) {
            type = WeatherClickType.RADAR_FULL_SCREEN
            view.setImageResource(R.drawable.ic_collapse_full_screen)
            animateBottomNav(hidden = true)
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            type = WeatherClickType.RADAR_DEFAULT
            view.setImageResource(R.drawable.ic_full_screen)
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        analyticsManager.trackAction(ActionModule.WEATHER_CLICK, type.toString())
    }

    /**
     * Called before forecastSheetState is updated, so for half expanded it can tell the direction.
     * Coming from expanded counts as down; anything else counts as up.
     */
    private fun trackSheetSwipe(state: Int) {
        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> analyticsManager.trackSwipe(
                ActionModule.RADAR_SWIPE, SwipeDirection.SWIPE_UP, Template.WEATHER_LANDING, "weather"
            )
            BottomSheetBehavior.STATE_COLLAPSED -> analyticsManager.trackSwipe(
                ActionModule.RADAR_SWIPE, SwipeDirection.SWIPE_DOWN, Template.WEATHER_LANDING, "weather"
            )
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                val direction = if (forecastSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    SwipeDirection.SWIPE_DOWN
                } else {
                    SwipeDirection.SWIPE_UP
                }
                analyticsManager.trackSwipe(ActionModule.RADAR_SWIPE, direction, Template.WEATHER_LANDING, "weather")
            }
        }
    }

    /**
     * Posted, so the icon is updated on a later frame.
     */
    private fun refreshGpsButton() {
        view?.post { updateGpsButton() }
    }

    /**
     * Selected only when the stored location is the device location; otherwise unselected.
     */
    private fun updateGpsButton() {
        if (!viewActive) return
        val location = currentLocation
        val icon = if (location != null && LocationTypes.isCurrentLocation(location)) {
            R.drawable.ic_gps_selected
        } else {
            R.drawable.ic_gps_unselected
        }
        binding.weatherHeader.currentLocation.setBackgroundResource(icon)
    }

    /**
     * The live-radar choice maps to the default layer name. The result is null when the map offers
     * no layer with that name.
     */
    private fun findSelectedRasterLayer(): WSIMapRasterLayer? {
        val layerName = if (preferenceStorage.selectedLayer == getString(R.string.live_radar)) {
            getString(R.string.default_layer)
        } else {
            preferenceStorage.selectedLayer
        }
        return wsiMapView.wsiMap.availableRasterLayers.firstOrNull { it.name == layerName }
    }

    /**
     * True unless the name is listed in noLegendLayers; a null name is never listed.
     */
    private fun hasLegend(layer: String?): Boolean {
        val stringArray = resources.getStringArray(R.array.noLegendLayers)
        return !stringArray.contains(layer)
    }

    /**
     * The default argument is evaluated on each call. RadarOverSatellite uses a fixed
     * precipitation legend. Other layers append _light or _dark to their own legend name, so a
     * name X becomes X_light on a light map. When the name is missing or empty, the road index
     * legend is used. A null or empty map type counts as light.
     */
    private fun updateLegend(layer: WSIMapRasterLayer? = findSelectedRasterLayer()) {
        if (!wsiMapView.isReady) return
        val mapType = preferenceStorage.mapType
        val isLight = mapType.isNullOrEmpty() || mapType == WSIMapType.LIGHT.title
        if (hasLegend(layer?.name)) {
            val legendName = if (layer?.name == "RadarOverSatellite") {
                if (isLight) "legendsprecipitation4_light" else "legendsprecipitation4_dark"
            } else {
                val fallback = if (isLight) "legendsroadindex_light" else "legendsroadindex_dark"
                val name = layer?.getLegendName(wsiMapView.wsiMap.activeRasterLayerTimeDisplayMode, true)
                if (name.isNullOrEmpty()) fallback else if (isLight) name + "_light" else name + "_dark"
            }
            val identifier = resources.getIdentifier(legendName, "drawable", requireContext().packageName)
            binding.radarLegend.setImageResource(identifier)
        }
    }

    private fun applySelectedLayer() {
        var layerName = preferenceStorage.selectedLayer ?: ""
        // Case order: an empty list changes nothing. An unknown stored layer is inserted at the
        // head, dropping the first entry when there are more than 3, so 4 entries stay 4. An empty
        // selection becomes live radar, or the default layer when the config names
        // "wsisdk_LayerRadar", and that choice is written back to storage.
        if (layerList.isEmpty()) return
        if (layerName.isNotEmpty() && layerList.none { it.name == layerName }) {
            if (layerList.size > 3) {
                layerList.removeAt(0)
            }
            val displayName = RadarMapUtils.layerDisplayName(requireContext(), "wsi_Layer", layerName)
            val icon = RadarMapUtils.layerIcon(layerName)
            layerList.add(0, LayerItem(layerName, displayName, icon))
        } else if (layerName.isEmpty()) {
            layerName = getString(R.string.live_radar)
            val defaultLayer = getString(R.string.default_layer)
            if (configUtils.defaultRadarLayer() == "wsisdk_LayerRadar") {
                layerName = defaultLayer
            }
            preferenceStorage.selectedLayer = layerName
        }
        // In portrait the adapter is filled only by setRadarControlsVisible.
        if (isLandscapeLayout()) {
            layerListAdapter.setLayers(layerList)
        }
        showRadarLayer(layerName)
    }

    /**
     * Acts only while live radar is selected and the view is active. The label comes from the
     * configured layer matching the map's active layer, or a fallback string. The position passed
     * is one past the live-radar index, or 0 when that entry is absent (index -1).
     */
    private fun updateSelectedLayerFromMap(layer: WSIMapRasterLayer?) {
        if (preferenceStorage.selectedLayer == getString(R.string.live_radar) && viewActive) {
            val index = layerList.indexOfFirst { it.name == getString(R.string.live_radar) }
            val config = weatherViewModel.radarLayers?.firstOrNull { it.name == layer?.name }
            val name = config?.name ?: getString(R.string.current_local_radar_name)
            layerListAdapter.updateLayerName(name, index + 1)
        }
    }

    /**
     * Both radar timelines are rebound to the map and delegate; the forecast's radar view resets
     * its timeline first. The camera move is posted to the map view's queue.
     */
    private fun updateMapLocationWith(location: SavedLocation) {
        binding.radarTimeLine.bindMapView(wsiMapView, radarDelegate)
        weatherForecastFragment?.radarView?.let {
            it.resetTimeline()
            it.bindMapView(wsiMapView, radarDelegate)
        }
        wsiMapView.post { showLocationOnMap(location) }
    }

    private fun showLocationOnMap(location: SavedLocation) {
        if (!viewActive) return
        // The moving flag is set before the camera starts, so the camera events it causes do not
        // reset the GPS icon in onCameraChanged. mapCameraCallback clears the flag when the move
        // finishes or is cancelled.
        weatherViewModel.setCameraMoving(true)
        refreshGpsButton()
        val latLng = com.weather.pangea.geom.LatLng(location.latitude, location.longitude)
        locationMarker?.let { wsiMapView.wsiMap.removeMarker(it) }
        locationMarker = RadarMapUtils.addLocationMarker(
            wsiMapView.wsiMap, latLng, LocationTypes.isCurrentLocation(location)
        )
        RadarMapUtils.moveCamera(wsiMapView.wsiMap, latLng, 9.5, mapCameraCallback)
    }

    /**
     * A null or unknown stored type falls back to LIGHT.
     */
    private fun applyMapType() {
        val mapType = preferenceStorage.mapType
        val wsiMap = wsiMapView.wsiMap
        val type = when (mapType) {
            WSIMapType.LIGHT.title -> WSIMapType.LIGHT
            WSIMapType.DARK.title -> WSIMapType.DARK
            WSIMapType.SATELLITE_DARK.title -> WSIMapType.SATELLITE_DARK
            else -> WSIMapType.LIGHT
        }
        wsiMap.setMapType(type)
    }

    /**
     * Live radar shows the default layer with smart radar enabled; any other layer disables it. If
     * the map has no layer with that name, nothing changes, the legend included.
     */
    private fun showRadarLayer(layerName: String) {
        val isLiveRadar = layerName == getString(R.string.live_radar)
        val radarLayerName = if (isLiveRadar) getString(R.string.default_layer) else layerName
        val layer = wsiMapView.wsiMap.availableRasterLayers.firstOrNull { it.name == radarLayerName }
        if (layer != null) {
            wsiMapView.smartRadarManager?.setDefaultRaster("Radar")
            wsiMapView.wsiMap.setActiveRasterLayer(layer, wsiMapView)
            wsiMapView.smartRadarManager?.setEnabled(isLiveRadar)
            updateLegend(layer)
        }
    }

    /**
     * Hiding also removes callouts and empties the layer list. Showing refills it from layerList,
     * which is built on first use.
     */
    private fun setRadarControlsVisible(visible: Boolean) {
        if (!visible) {
            binding.geoCallOut.removeAllViews()
        }
        radarControlsVisible = visible
        binding.infoButton.visibility = if (visible) View.VISIBLE else View.GONE
        binding.radarLegend.visibility = if (visible) View.VISIBLE else View.GONE
        binding.fullScreen.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            layerListAdapter.setLayers(layerList)
        } else {
            layerListAdapter.clear()
        }
    }

    /**
     * Each overlay is switched only when its state differs from the selection. Stored names with
     * no matching overlay are ignored. With no stored selection, every overlay is turned off.
     */
    private fun applyGeoOverlays() {
        val selectedOverlays = ArrayList(preferenceStorage.selectedOverlays ?: emptySet())
        val overlays = wsiMapView.wsiMap.allGeoOverlays
        for (overlay in overlays) {
            if (selectedOverlays.contains(overlay.name)) {
                if (!overlay.isTurnedOn(wsiMapView)) {
                    overlay.turnOnOverlay(wsiMapView)
                }
                continue
            }
            if (overlay.isTurnedOn(wsiMapView)) {
                overlay.turnOffOverlay(wsiMapView)
            }
        }
    }

    private fun updateMapLocation() {
        // Needs a ready, authorised map and a known location; otherwise no weather is requested.
        if (wsiMapView.isReady && WSIMapView.isAuthorized() && currentLatLng != null) {
            weatherViewModel.loadWeather(currentLatLng!!)
        }
    }

    /**
     * Acts only at the two ends of the landscape transition. Progress 1 means full-screen radar:
     * collapse icon, hidden bottom navigation and an ad loaded into a shown container. Progress 0
     * reverses this. Completions at other progress values change nothing.
     */
    private inner class MotionTransitionListener : TransitionAdapter() {
        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            if (motionLayout.progress == 1f) {
                binding.fullScreen.setImageResource(R.drawable.ic_collapse_full_screen)
                animateBottomNav(hidden = true)
                binding.radarAdContainer.visibility = View.VISIBLE
                radarAdManager.loadAd(binding.radarAdContainer, weatherViewModel.getAdConfig("RADAR AD"))
            }
            if (motionLayout.progress == 0f) {
                binding.fullScreen.setImageResource(R.drawable.ic_full_screen)
                binding.radarAdContainer.visibility = View.GONE
                animateBottomNav(hidden = false)
            }
        }
    }

    /**
     * Attached in initMapWhenReady and detached in onDestroyView before the managers stop.
     */
    private inner class SmartRadarListener : SmartRadarManager.OnSmartRadarListener {
        override fun onShowMarkers(smartRadarManager: SmartRadarManager, wsiMap: WSIMap): Boolean = true

        override fun onShowMarkerInfo(wsiMapView: WSIMapView, marker: WSIMarkerView, index: Int) {
            Timber.d("onShowMarkerInfo: ${wsiMapView.wsiMap.activeRasterLayer}")
        }

        override fun onSetMarker(
            marker: WSIMarkerView,
            radarStatus: RadarStatus,
            showMarkers: Boolean,
            isActive: Boolean
        ): Boolean {
            // Offline radars return false before any icon work. Online ones return true whether or
            // not a matching icon is found.
            if (!radarStatus.isOnline) return false
            Timber.d("onSetMarker: ${radarStatus.isOnline} $isActive")

            val mapType = preferenceStorage.mapType
            val isLightMap = mapType == null || mapType.isEmpty() || mapType == WSIMapType.LIGHT.title
            val iconRes = getIconResource(radarStatus.site, isLightMap)

            // A 0 resource from getIconResource keeps the marker's current icon. Otherwise the
            // drawable is centred on the marker position.
            if (iconRes != 0) {
                val drawable: Drawable? = ContextCompat.getDrawable(requireContext(), iconRes)
                if (drawable != null) {
                    val builder = IconBuilder(drawable)
                    builder.setAnchor(Anchor.CENTER)
                    marker.setIcon(builder.build())
                }
            }
            return true
        }

        override fun onStatusChanged(radarStatus: MutableCollection<RadarStatus>) {
            Timber.d("onStatusChanged: $radarStatus")
        }

        override fun onStatusLoaded(radarStatus: MutableCollection<RadarStatus>) {
            Timber.d("onStatusLoaded: $radarStatus")
            // Status can load after the view is gone, so it checks the binding, the active view
            // and map readiness before touching the map.
            if (isBindingInitialized() && viewActive && wsiMapView.isReady) {
                updateSelectedLayerFromMap(wsiMapView.wsiMap.activeRasterLayer)
            }
        }

        override fun onStatusError(statusMsg: StatusMsg) {
            Timber.d("onStatusError: $statusMsg")
        }

        /**
         * Matches the radar's site id case-insensitively against the configured layers. The first
         * match picks the storm ranger pin for type "mobile" and the fixed radar icon otherwise.
         * It returns 0 when no layers are configured or none match.
         */
        private fun getIconResource(smartRadarId: String, isStandardMap: Boolean): Int {
            val layers = weatherViewModel.radarLayers ?: return 0
            for (layer in layers) {
                if (layer.siteId.equals(smartRadarId, ignoreCase = true)) {
                    return if ("mobile".equals(layer.type, ignoreCase = true)) {
                        R.drawable.ic_storm_ranger_pin
                    } else {
                        R.drawable.ic_fixedradar_app_icon
                    }
                }
            }
            return 0
        }
    }
}
