/*
 * Hosts a weather forecast screen: location tabs, current conditions, an hourly chart, a ten-day
 * list, a maps and radar gallery, a weather video card and two ads. Data arrives through the
 * public bind and set methods, while user actions go out through the Listener interface and the
 * analytics manager. The graph-type flow is a round trip: the chart reports a choice, the listener
 * is handed the inner GraphTypeListener as the dismiss callback, and only on dismissal is the type
 * saved, applied and tracked. Location tabs are rebuilt from scratch on each update, and selecting
 * one reports its SavedLocation to the listener.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.cylara.news.analytics.adobe.ActionModule
import com.cylara.news.analytics.adobe.AnalyticsKeys
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.WeatherClickType
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.data.room.model.LocationTypes
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.data.room.model.isCurrentLocation
import com.cylara.news.gallery.GalleryActivity
import com.cylara.news.home.databinding.WeatherForecastBinding
import com.cylara.news.network.model.Forecast
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.network.model.VideoItem
import com.cylara.news.network.model.WeatherData
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.daily.TenDayForecastAdapter
import com.cylara.news.weather.forecast.daily.TenDayForecastViewModel
import com.cylara.news.weather.forecast.gallery.MapsAndRadarGalleryAdapter
import com.cylara.news.weather.forecast.hourly.GraphTypeSelectorFragment
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.cylara.news.weather.forecast.video.WeatherVideoAdapter
import com.nbcuni.telemundostation.telemundo39.R
import javax.inject.Inject

class WeatherForecastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseWeatherView(context, attrs, defStyleAttr), TabLayout.OnTabSelectedListener,
    MapsAndRadarGalleryAdapter.GalleryClickListener {

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * Inflated with attachToParent true, so the layout becomes this view's child and the binding's
     * views are ready before init runs.
     */
    private val binding = WeatherForecastBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * One instance serves as both the chart's selector listener and the fragment's dismiss
     * listener, so both halves of the graph-type round trip share the same state.
     */
    private val graphTypeListener = GraphTypeListener()

    var listener: Listener? = null
    /**
     * Holds the last non-null gallery handed to setGallery; the gallery launch and the page-view
     * tracking both read it.
     */
    var galleryItem: GalleryItem? = null

    init {
        // Registers this view, so every tab selection, including the one made by
        // populateLocationTabs, reaches onTabSelected.
        binding.locationsList.addOnTabSelectedListener(this)
        binding.locationBar.setOnClickListener { onLocationBarClick(it) }
        binding.tenDayRecyclerView.run {
            itemAnimator = null // Disable item animations on list updates
            adapter = TenDayForecastAdapter(analyticsManager)
        }
        binding.mapsRadarRecyclerView.run {
            adapter = MapsAndRadarGalleryAdapter(analyticsManager, this@WeatherForecastView)
        }
    }

    /**
     * Selection alone changes nothing on screen; the host decides what to show and must call
     * onGraphTypeDismissed through the passed-in reference to persist and apply the type.
     */
    private inner class GraphTypeListener : NbcChartView.GraphTypeSelectorListener,
        GraphTypeSelectorFragment.GraphTypeDismissListener {
        override fun onGraphTypeSelected(graphType: NbcChartView.GraphType) {
            listener?.onGraphTypeClick(graphType, this)
        }

        override fun onGraphTypeDismissed(graphType: NbcChartView.GraphType) {
            // Stores the enum name, so any stored value must match a GraphType constant name to be
            // read back.
            preferenceStorage.saveGraphType(graphType.name)
            binding.hourlyChart.setGraphType(graphType)
            analyticsManager.trackAction(ActionModule.HOURLY_FORECAST, graphType.toString())
        }
    }

    private fun onLocationBarClick(view: View) {
        analyticsManager.trackAction(
            ActionModule.WEATHER_CLICK,
            WeatherClickType.LOCATION_BAR.toString()
        )
        listener?.onLocationBarClick()
    }

    /**
     * Tabs are added with setSelected false, so building them fires no selection; only the
     * explicit selectTab below notifies the listener, at most once per rebuild.
     */
    private fun populateLocationTabs(
        tabLayout: TabLayout,
        locations: List<SavedLocation>,
        preferTwc: Boolean
    ) {
        tabLayout.removeAllTabs()

        // Example: locations [A inactive, B active and selected, C active] give visible [B, C], so
        // B becomes tab 0 and is selected.
        val visibleLocations = locations.filter { it.isActive }

        for (location in visibleLocations) {
            tabLayout.newTab().apply {
                text = if (location.isCurrentLocation()) {
                    context.getString(R.string.your_location)
                } else {
                    location.displayName()
                }
                tag = location
                view.setOnLongClickListener { onTabLongClick(it) }
                tabLayout.addTab(this, false)
            }
        }

        val selectedLocation: SavedLocation? = if (preferTwc) {
            // With preferTwc, only the current location's tab is selected; if none
            // exists, no tab is selected at all.
            visibleLocations.firstOrNull { it.locationKey == LocationTypes.CURRENT_LOCATION_KEY }
        } else {
            visibleLocations.firstOrNull { it.isSelected }
        }

        selectedLocation?.let {
            // Tabs were added in visibleLocations order, so the list index equals the tab index.
            tabLayout.selectTab(tabLayout.getTabAt(visibleLocations.indexOf(it)))
            // Posted so the scroll runs after the new tabs are laid out and have widths, keeping
            // the selected tab in view.
            tabLayout.post {
                tabLayout.setScrollPosition(tabLayout.selectedTabPosition, 0F, false)
            }
        }
    }

    private fun onTabLongClick(view: View): Boolean {
        // Consume long clicks on location tabs
        return true
    }

    private fun onVideoClick(video: VideoItem, view: View) {
        listener?.onVideoClick(video)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Every tab's tag is set to its SavedLocation in populateLocationTabs, so this cast holds for
        // tabs built there.
        listener?.onLocationSelected(tab.tag as SavedLocation)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) = Unit

    /**
     * Each ad receives its config before loadAd, since loading relies on that config.
     */
    fun setAdConfigs(bannerAdConfig: AdConfig, boxAdConfig: AdConfig) {
        binding.bannerAd.run {
            setAdConfig(bannerAdConfig)
            loadAd()
        }
        binding.boxAd.run {
            setAdConfig(boxAdConfig)
            loadAd()
        }
    }

    /**
     * data.current, hourlyForecast and dailyForecast must all be non-null, because the !!
     * operators throw otherwise.
     */
    fun bindWeatherData(viewModel: WeatherViewModel, data: WeatherData) {
        val currentConditions = data.current!!
        binding.currentConditions.bindForecast(viewModel, currentConditions)

        val hourlyForecasts = arrayListOf<Forecast>().apply {
            // Current conditions go first, so the chart starts at now; 24 hourly entries yield 25
            // points.
            add(0, currentConditions)
            addAll(data.hourlyForecast!!)
        }
        binding.hourlyChart.bindForecast(viewModel, hourlyForecasts)
        binding.hourlyChart.setGraphTypeSelectorListener(graphTypeListener)

        // The metric setting is read once for each bind, so a unit change shows only after the
        // next call.
        val tenDayForecasts = data.dailyForecast!!.map {
            TenDayForecastViewModel(context, viewModel, it, preferenceStorage.useMetricUnits())
        }
        // submitList lets the adapter diff against the previous list rather than rebuild every
        // row.
        with(binding.tenDayRecyclerView.adapter as TenDayForecastAdapter) {
            submitList(tenDayForecasts)
        }
    }

    /**
     * Posted to the tab layout's queue, so the rebuild runs on the UI thread after any pending
     * layout.
     */
    fun updateLocations(locations: List<SavedLocation>, preferTwc: Boolean) {
        binding.locationsList.run {
            post {
                populateLocationTabs(this, locations, preferTwc)
            }
        }
    }

    /**
     * A null gallery hides the title and list but leaves galleryItem unchanged.
     */
    fun setGallery(gallery: GalleryItem?) {
        if (gallery != null) {
            galleryItem = gallery
            with(binding.mapsRadarRecyclerView) {
                (adapter as MapsAndRadarGalleryAdapter).submitList(gallery.items)
                binding.txtMapRadarTitle.visibility = View.VISIBLE
                binding.mapsRadarRecyclerView.visibility = View.VISIBLE
            }
        } else {
            binding.txtMapRadarTitle.visibility = View.GONE
            binding.mapsRadarRecyclerView.visibility = View.GONE
        }
    }

    /**
     * The tapped position is passed on, so the gallery opens at that item, with the stored
     * galleryItem supplying the contents.
     */
    override fun onGalleryItemClick(position: Int) {
        trackMapsAndRadarView()
        context.startActivity(
            GalleryActivity.createIntent(
                context,
                context.getString(R.string.maps_and_radar),
                position,
                "weather",
                galleryItem
            )
        )
    }

    fun setVideo(video: VideoItem?) {
        // A non-null video shows the card and binds it; null hides the card while the earlier
        // click listener stays attached.
        video?.let { vid ->
            binding.weatherVideoCard.visibility = View.VISIBLE
            binding.setVideo(WeatherVideoAdapter(context, vid))
            binding.weatherVideoCard.setOnClickListener { view ->
                onVideoClick(vid, view)
            }
        } ?: run { binding.weatherVideoCard.visibility = View.GONE }
    }

    /**
     * Implemented by the host. onGraphTypeClick receives the dismiss listener that it must call
     * back to finish a graph-type change.
     */
    interface Listener {
        fun onLocationBarClick()
        fun onLocationSelected(location: SavedLocation)
        fun onGraphTypeClick(
            graphType: NbcChartView.GraphType,
            listener: GraphTypeSelectorFragment.GraphTypeDismissListener
        )

        fun onVideoClick(video: VideoItem)
    }

    fun trackMapsAndRadarView() {
        // Without a stored gallery there is nothing to report, so no page view is sent.
        galleryItem ?: return
        analyticsManager.trackPageView(
            AnalyticsKeys.pageName("maps & radar", "gallery", "default", "weather"),
            Template.WEATHER_LANDING, ContentType.WEATHER, "weather", null, null
        )
    }
}
