/*
 * Drives a weather forecast screen by observing weather, forecast-gallery, progress and
 * saved-location LiveData from activity-scoped view models and pushing the results into a forecast
 * view, the alert tab counts and cached web links. Picking an alerts or school-closing tab loads
 * the matching link into a web view and slides the forecast view down out of the way; the back
 * button or system back slides it back. Tapping a video card opens a player child fragment whose
 * events and stream lookups are reported to analytics. A parent screen drives transitions through
 * the public methods, which move the forecast view and alert tab by a progress value.
 */
package com.cylara.news.weather.forecast

import android.animation.Animator
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import com.cylara.news.analytics.adobe.AnalyticsKeys
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.analytics.adobe.ContentType
import com.cylara.news.analytics.adobe.ContinuousPlay
import com.cylara.news.analytics.adobe.Template
import com.cylara.news.analytics.adobe.VideoEvent
import com.cylara.news.analytics.adobe.VideoPlayerType
import com.cylara.news.appwidget.WeatherWidgetProvider
import com.cylara.news.browser.WeatherWebViewClient
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.extensions.ContextExtensions
import com.cylara.news.core.extensions.ContextThemeUtils
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.FragmentWeatherForecastBinding
import com.cylara.news.network.ApiResult
import com.cylara.news.network.model.ForecastResponse
import com.cylara.news.network.model.GalleryItem
import com.cylara.news.network.model.VideoItem
import com.cylara.news.network.model.WeatherData
import com.cylara.news.network.model.WebLinks
import com.cylara.news.news.ui.model.Article
import com.cylara.news.videoplayer.PlayerFragment
import com.cylara.news.videoplayer.PlayerListener
import com.cylara.news.videoplayer.smil.SmilResult
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.cylara.news.weather.BaseBindingFragment
import com.cylara.news.weather.LocationViewModel
import com.cylara.news.weather.WeatherFragment
import com.cylara.news.weather.WeatherViewModel
import com.cylara.news.weather.forecast.hourly.GraphTypeSelectorFragment
import com.cylara.news.weather.forecast.hourly.NbcChartView
import com.cylara.news.weather.interactiveradar.RadarAdLoader
import com.cylara.news.weather.interactiveradar.RadarTimeLineView
import com.nbcuni.telemundostation.telemundo39.R
import javax.inject.Inject
import timber.log.Timber

/**
 * Inflates its layout through the base class, so every binding access is valid only between view
 * creation and onDestroyView.
 */
class WeatherForecastFragment : BaseBindingFragment<FragmentWeatherForecastBinding>(FragmentWeatherForecastBinding::inflate){

    @Inject lateinit var configUtils: ConfigUtils
    @Inject lateinit var workManager: WorkManager
    @Inject lateinit var weatherWidgetProvider: WeatherWidgetProvider
    @Inject lateinit var urlHelper: UrlHelper
    @Inject lateinit var preferenceStorage: PreferenceStorage
    @Inject lateinit var analyticsManager: AnalyticsManager

    /**
     * Activity-scoped, so these view models and their LiveData are shared with other fragments in
     * the same activity and outlive this fragment's view.
     */
    private val weatherViewModel: WeatherViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by activityViewModels()

    /**
     * Set when a video card is tapped; smilObserver reads it to attach the resolved stream URL and
     * start tracking.
     */
    private var selectedVideo: VideoItem? = null
    /**
     * Last VideoItem seen in the gallery result; playerListener builds its analytics article from
     * this one, not from selectedVideo.
     */
    private var videoItem: VideoItem? = null

    /**
     * Scoped to this fragment and built with NewInstanceFactory, so the view model needs a
     * no-argument constructor and is not shared with the activity.
     */
    private val playerFragmentViewModel: PlayerFragmentViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(PlayerFragmentViewModel::class.java)
    }

    /**
     * Reads through binding, so it must only be used while the view exists.
     */
    val radarView: RadarTimeLineView
        get() = binding.radarTimeLine

    private var webLinks: WebLinks? = null

    private var selectedLocation: SavedLocation? = null

    /**
     * Looked up by tag on each access; null until onVideoClick commits a player.
     */
    private val playerFragment: PlayerFragment?
        get() = childFragmentManager.findFragmentByTag(playerTag) as? PlayerFragment

    /**
     * Events are dropped when no gallery video has arrived. Null fields fall back to defaults, and
     * lists are joined with ", ", so categories ["news", "weather"] become "news, weather".
     */
    private val playerListener = object : PlayerListener {
        override fun onVideoEvent(event: VideoEvent) {
            val video = videoItem ?: return
            val article = Article(video)
            article.duration = video.duration ?: 0
            article.kindName = video.kind?.name ?: ""
            article.categories = video.categories?.joinToString(", ") ?: ""
            article.tags = video.tags?.joinToString(", ") ?: ""

            analyticsManager.trackVideoEvent(
                event,
                Template.WEATHER_LANDING,
                VideoPlayerType.WEATHER_PLAYER,
                ContinuousPlay.FIRST_PLAY,
                article,
                video,
                playerFragment?.getSmilUrl()
            )
        }
    }

    /**
     * Acts only when a video was tapped and the lookup returned media: it stores the media URL on
     * that video, reports the start, then resumes tracking.
     */
    private val smilObserver = Observer<SmilResult> {
        val video = selectedVideo
        if (video != null && it?.media != null) {
            video.smilUrl = it.media?.url
            analyticsManager.trackVideoStart(
                video,
                VideoPlayerType.WEATHER_PLAYER,
                Template.WEATHER_LANDING,
                ContinuousPlay.FIRST_PLAY,
                ContentType.WEATHER
            )
            analyticsManager.resumeTracking()
        }
    }

    /**
     * The listener is cleared while binding is still valid, before the base class tears the view
     * down.
     */
    override fun onDestroyView() {
        binding.weatherForecastView.listener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Weather is refreshed on every resume, including returns from other screens.
        weatherViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The theme string picks which brand image variant the view model returns.
        val theme = if (ContextThemeUtils.isDarkTheme(requireContext())) {
            "dark"
        } else {
            "light"
        }
        binding.weatherAlertsTab.setBrandImageUrl(
            weatherViewModel.getBrandImageUrl(theme)
        )
        binding.weatherForecastView.listener = ForecastViewListener()

        // Observers are tied to viewLifecycleOwner, so they are removed with the view and re-added
        // on each onViewCreated.
        weatherViewModel.weatherResult.observe(viewLifecycleOwner, apiResultObserver)
        weatherViewModel.forecastVisibility.observe(viewLifecycleOwner, progressObserver)
        weatherViewModel.forecastResult.observe(viewLifecycleOwner,galleryObserver)

        binding.backButton?.setOnClickListener(this::onBackButtonClicked)

        playerFragmentViewModel.smilResult.observe(viewLifecycleOwner, smilObserver)

        // The web view is reset and reconfigured each time the view is created, with a client that
        // handles link loading.
        with(binding.webView) {
            reset()
            configure(isAdsEnabled = true)
            webViewClient = WeatherWebViewClient(urlHelper, configUtils, true)
        }

        // Both tab choices raise radarControlsState, slide the forecast away and load the cached
        // link; with no links loaded yet an empty URL is passed.
        binding.weatherAlertsTab.selectionListener = object : WeatherAlertsTabView.SelectionListener {
            override fun onWeatherAlertsSelected() {
                weatherViewModel.radarControlsState.value = true
                animateForecast(true)
                binding.webView.loadUrl(webLinks?.weatherAlertsUrl ?: "")
            }

            override fun onSchoolClosingSelected() {
                weatherViewModel.radarControlsState.value = true
                animateForecast(true)
                binding.webView.loadUrl(webLinks?.schoolClosingUrl ?: "")
            }

            // Loading about:blank stops any page still loading before the screen returns to its
            // default state.
            override fun onSelectionCleared() {
                binding.webView.loadUrl("about:blank")   // stop loading
                binding.scrollView.scrollY = 0
                weatherViewModel.setShowingDefault(true)
            }
        }

        binding.scrollView.setOnScrollChangeListener(this::onForecastScrolled)

        locationViewModel.savedLocations.observe(viewLifecycleOwner, locationsObserver)

        // Fills visibleRect with the scroll view's bounds; onForecastScrolled later overwrites it.
        binding.scrollView.getHitRect(visibleRect)
    }

    /**
     * One Rect reused by every scroll callback instead of a new one per event.
     */
    private val visibleRect = Rect()

    /**
     * When loading finishes (false) and weather has already arrived, the progress bar is hidden
     * and the forecast is bound. If weather arrives later, apiResultObserver binds it instead.
     */
    private val progressObserver = Observer<Boolean> {
        val weatherData = weatherData
        if (!it && weatherData != null) {
            binding.progressBar.visibility = View.GONE
            binding.weatherForecastView.visibility = View.VISIBLE

            // Bind forecast data when it is loaded
            binding.weatherForecastView.bindWeatherData(weatherViewModel, weatherData)
        }
    }

    /**
     * Cache of the latest successful weather result, read by progressObserver.
     */
    private var weatherData: WeatherData? = null

    /**
     * On success it caches the web links and data and sets alert counts, which default to 0 when
     * absent. It binds directly only while the view model reports not loaded; errors are logged
     * and other states ignored.
     */
    private val apiResultObserver = Observer<ApiResult<WeatherData>> {
        when (it) {
            is ApiResult.ApiSuccess<WeatherData> -> {
                val data = it.data

                webLinks = data.webLinks
                val alerts = data.alerts

                binding.weatherAlertsTab.weatherAlertsCount = alerts?.alertCounts?.count ?: 0
                binding.weatherAlertsTab.schoolClosingAlertsCount = alerts?.schoolClosing?.count ?: 0

                weatherData = data

                if (!weatherViewModel.isLoaded) {
                    binding.weatherForecastView.bindWeatherData(weatherViewModel, data)
                }
            }
            is ApiResult.ApiError -> {
                Timber.e(it.error.toString())
            }
            else -> {}
        }
    }

    /**
     * Each gallery item replaces the gallery, stores the next page key and sets banner and box ad
     * configs; each video item replaces the video. With several items of one kind the last wins,
     * and an error clears both.
     */
    private val galleryObserver = Observer<ApiResult<ForecastResponse>> {
        when (it) {
            is ApiResult.ApiLoading -> {
                Timber.e("Loading")
            }
            is ApiResult.ApiSuccess -> {
                it.data.content?.items?.forEach { galleryContentItem ->
                    if (galleryContentItem is GalleryItem) {
                        binding.weatherForecastView.setGallery(galleryContentItem)
                        weatherViewModel.forecastPage = it.data.content?.nextKey
                        binding.weatherForecastView.setAdConfigs(
                            weatherViewModel.getAdConfig("BANNER AD"),
                            weatherViewModel.getAdConfig("BOX AD")
                        )
                    } else if (galleryContentItem is VideoItem) {
                        videoItem = galleryContentItem
                        binding.weatherForecastView.setVideo(galleryContentItem)
                    }
                }
            }
            is ApiResult.ApiError -> {
                binding.weatherForecastView.setGallery(null)
                binding.weatherForecastView.setVideo(null)
                Timber.e(it.error.toString())
            }
            else -> {}
        }
    }

    /**
     * Progress is capped at 1 but not floored at 0. With a tab height of 120: at 0.5 the dim view
     * and forecast move up 60 and dim alpha is 0.5; at 1 they move up 120 and the tab hides; at 0
     * the dim view and web view hide.
     */
    fun applyTransitionProgress(progress : Float) {

        val tabHeight = binding.weatherAlertsTab.height

        tabHeight.toFloat().let { height ->
            var clampedProgress = progress
            if (clampedProgress > 1) clampedProgress = 1F

            binding.dimView?.let {
                it.bringToFront()
                it.translationY = (-clampedProgress * height)
                it.visibility = if(clampedProgress == 0f) View.INVISIBLE else  View.VISIBLE
                it.alpha = clampedProgress
            }

            binding.weatherForecastView.translationY = (-clampedProgress * height)
            binding.weatherAlertsTab.visibility = if(1 - clampedProgress == 0f) View.INVISIBLE else View.VISIBLE
            binding.webView.visibility = if(clampedProgress == 0f) View.INVISIBLE else  View.VISIBLE
        }
        
    }
    
    /**
     * Maps progress 0..1 to a translation from minus the tab's bottom up to 0; with bottom 200 and
     * progress 0.25 the forecast sits at 50 - 200 = -150.
     */
    fun applyBottomTranslation(progress : Float) {
        val tabBottom = binding.weatherAlertsTab.bottom
        binding.weatherForecastView.translationY =
            (progress * tabBottom.toFloat()) - tabBottom.toFloat()
    }

    /**
     * The offset is twice the position, so position 40 moves the forecast down 80 px; position 0
     * hides the web view.
     */
    fun showForecastAt(position: Int) {
        binding.weatherForecastView.visibility = View.VISIBLE
        binding.weatherForecastView.translationY = position.toFloat() * 2
        binding.webView.visibility = if(position == 0) View.INVISIBLE else  View.VISIBLE
        binding.weatherForecastView.bringToFront()
    }

    /**
     * Lowers radarControlsState, keeps the forecast visible and loads the radar ad config into its
     * container.
     */
    fun showRadarAd(radarAdManager: RadarAdLoader) {
        weatherViewModel.radarControlsState.value = false
        binding.weatherForecastView.visibility = View.VISIBLE
        radarAdManager.loadAd(binding.radarAdContainer, weatherViewModel.getAdConfig("RADAR AD"))
    }

    /**
     * Lowers radarControlsState and clears the tab selection.
     */
    fun resetAlertsTab() {
        weatherViewModel.radarControlsState.value = false
        binding.weatherAlertsTab.clearSelection()
    }

    /**
     * Hides the forecast view completely and raises the alert tab above its siblings.
     */
    fun showAlertsTab() {
        binding.weatherForecastView.visibility = View.GONE
        binding.weatherAlertsTab.bringToFront()
    }

    /**
     * true slides the forecast down by the root height to uncover the web view, false slides it
     * back to 0. Both views are made visible at the start so the web view shows behind the moving
     * forecast, and final visibility is set when the animation ends or is cancelled.
     */
    fun animateForecast(showWebView: Boolean) {

        // preventing from setting null binding properties
        if (isBindingAvailable()) {
            // scroll to top
            binding.scrollView.scrollY = 0

            // System back is intercepted only while the web view is shown, so otherwise back
            // presses go to the default handler.
            backCallback.isEnabled = showWebView

            // animate weather forecast data view
            binding.weatherForecastView.animate()
                .translationY(if (showWebView) binding.root.height.toFloat() else 0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        binding.weatherForecastView.visibility = View.VISIBLE
                        binding.webView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationDone()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationDone()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    // Shared by end and cancel so a cancelled slide still leaves consistent
                    // visibility; the closing path also clears the tab selection.
                    private fun onAnimationDone() {
                        if (!showWebView) {
                            binding.weatherAlertsTab.clearSelection()
                        }
                        // make view visible/hidden based on animation result
                        binding.backButton?.visibility = if(showWebView) View.VISIBLE else View.GONE
                        binding.weatherForecastView.visibility = if(showWebView) View.GONE else View.VISIBLE
                        binding.webView.visibility = if(showWebView) View.VISIBLE else View.INVISIBLE
                    }
                })
                .start()
        }
    }

    /**
     * Same path as system back: slide the forecast back into place.
     */
    private fun onBackButtonClicked(view: View) {
        animateForecast(false)
    }

    /**
     * The tab's top follows the scroll offset. getLocalVisibleRect returns false once the video
     * card has no visible part, and playback is paused then.
     */
    private fun onForecastScrolled(view: View, x: Int, y: Int, oldX: Int, oldY: Int) {
        if (isBindingAvailable()) {
            binding.weatherAlertsTab.top = y
        }

        // pause playback once the video card is scrolled out of sight
        if(!binding.weatherForecastView.findViewById<ConstraintLayout>(R.id.weather_video_card).getLocalVisibleRect(visibleRect)) {
            playerFragment?.pausePlayback()
        }
    }

    /**
     * The selected location is the first one flagged isSelected, or null if none; a null list is
     * passed on as empty.
     */
    private val locationsObserver = Observer<List<SavedLocation>> {
        val gpsEnabled = locationViewModel.gpsEnabled
        selectedLocation = it?.find { location -> location.isSelected }

        binding.weatherForecastView.updateLocations(it ?: emptyList(), gpsEnabled)
    }

    /**
     * Used both as the player fragment's tag and as its back-stack entry name.
     */
    private val playerTag = PlayerFragment::class.java.simpleName

    /**
     * Created disabled; animateForecast turns it on only while the web view is showing.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (binding.weatherForecastView.translationY != 0f) {
                animateForecast(false)
            }
        }
    }

    /**
     * Registered with this fragment as lifecycle owner, so the dispatcher calls it only while the
     * fragment is started and removes it on destroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    /**
     * onLocationBarClick casts parentFragment, so this fragment must be a child of WeatherFragment
     * or the cast throws.
     */
    inner class ForecastViewListener : WeatherForecastView.Listener {
        override fun onLocationBarClick() {
            (parentFragment as WeatherFragment).openLocationSettings()
        }

        override fun onGraphTypeClick(
            graphType: NbcChartView.GraphType,
            dismissListener: GraphTypeSelectorFragment.GraphTypeDismissListener
        ) {
            // Shown as a child dialog tagged with the selector's class name; its dismiss listener
            // is passed through unchanged.
            GraphTypeSelectorFragment.newInstance(graphType)
                .setDismissListener(dismissListener)
                .show(childFragmentManager, GraphTypeSelectorFragment::class.java.simpleName)
        }

        /**
         * Acts only when the location key changes, so tapping the current location does nothing.
         * Saving the selection and refreshing the widget run only while a context is attached.
         */
        override fun onLocationSelected(location: SavedLocation) {
            val currentSelection = selectedLocation
            if (currentSelection == null || currentSelection.locationKey != location.locationKey) {
                locationViewModel.selectLocation(location)
                context?.also {
                    ContextExtensions.saveLocationSelection(it, preferenceStorage)
                    weatherWidgetProvider.refresh(it, workManager)
                }
            }
        }

        /**
         * Remembers the video for smilObserver, reports a page view, then replaces the player
         * container with a new player on the back stack. commitAllowingStateLoss does not throw if
         * state is already saved, but the transaction can then be lost.
         */
        override fun onVideoClick(video: VideoItem) {
            if(video != null) {
                selectedVideo = video
                analyticsManager.trackPageView(
                    AnalyticsKeys.buildKey(
                        "video forecast",
                        videoItem?.id.toString(),
                        videoItem?.mediaInfo?.size.toString(),
                        "weather"
                    ),
                    Template.WEATHER_LANDING,
                    ContentType.WEATHER,
                    "weather", null, null
                )

                val playerFragment = PlayerFragment.newInstance(video)

                playerFragment.setVideoEventTracker(playerListener)

                childFragmentManager.beginTransaction()
                    .replace(R.id.weather_video_player_container, playerFragment, playerTag)
                    .addToBackStack(playerTag)
                    .commitAllowingStateLoss()
            }

        }
    }
}
