/*
 * Runs one video player session from a stream of events. Each public method launches a coroutine
 * that emits a VideoPlayerEvent into a shared flow, and a single collector started in init handles
 * those events one at a time, updating a state flow that observers read. Loading a video builds a
 * VideoConfig and resolves a SmilContent, either by downloading a SMIL document or from an m3u8
 * URL whose ad query values are filled from device and consent data. It then builds an ExoPlayer
 * with HLS and sidecar subtitle sources and emits a VideoState carrying ad settings. The handlers
 * share the current video, the active player wrapper, the volume and mute flags and the
 * picture-in-picture flags; player work runs on the main dispatcher, and the collector runs on
 * Dispatchers.Default.
 */
package com.cylara.news.player.repository

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.webkit.URLUtil
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import com.cylara.news.network.model.Video
import com.cylara.news.player.FwConfigProvider
import com.cylara.news.player.VideoPlayerStateDelegate
import com.cylara.news.player.analytics.startMonitoring
import com.cylara.news.player.event.EndPictureInPicture
import com.cylara.news.player.event.EndVideo
import com.cylara.news.player.event.LoadVideo
import com.cylara.news.player.event.PausePictureInPicture
import com.cylara.news.player.event.PauseVideo
import com.cylara.news.player.event.PlayVideo
import com.cylara.news.player.event.Prepare
import com.cylara.news.player.event.SetPictureInPicture
import com.cylara.news.player.event.StartPictureInPicture
import com.cylara.news.player.event.VideoPlayerEvent
import com.cylara.news.player.state.Active
import com.cylara.news.player.state.Inactive
import com.cylara.news.player.state.Launching
import com.cylara.news.player.state.Loading
import com.cylara.news.player.state.Uninitialized
import com.cylara.news.player.state.VideoPlayerState
import com.cylara.news.player.state.VideoState
import com.cylara.news.utils.ExoPlayerWrapper
import com.cylara.news.utils.MarketUtils
import com.cylara.news.videoplayer.VideoConfig
import com.cylara.news.videoplayer.ads.AdvertisingIdInfo
import com.cylara.news.videoplayer.ads.FwConfig
import com.cylara.news.videoplayer.ads.PrerollConfig
import com.cylara.news.videoplayer.smil.SmilContent
import com.cylara.news.videoplayer.smil.downloader.SmilDownloader
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import okhttp3.Request
import timber.log.Timber

@Singleton
class VideoProcessorRepository(
    private val context: Context,
    private val preferenceStorage: PreferenceStorage,
    private val analyticsManager: AnalyticsManager,
    private val configUtils: ConfigUtils,
) : VideoPlayerStateDelegate {
    /**
     * This is a plain Job, not a SupervisorJob. An exception escaping any child launched here
     * cancels the scope, and coroutines launched in it afterwards do not run.
     */
    private val scope = CoroutineScope(Job())

    /**
     * There is no replay and the extra buffer holds 2, with DROP_OLDEST, so emit never suspends.
     * If the collector is busy (for example waiting on a SMIL download) and three more events
     * arrive, the oldest buffered event is lost. Events emitted while nothing is collecting are
     * not kept.
     */
    val events =
        MutableSharedFlow<VideoPlayerEvent>(
            extraBufferCapacity = 2,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /**
     * Holds the wrapper of the most recently built player, and it is the same object the emitted
     * VideoState holds. PausePictureInPicture clears its player, which makes the next LoadVideo
     * for the same video build a new one.
     */
    private var playerWrapper = ExoPlayerWrapper()
    private var currentVideo: Video? = null
    private var smilContent: SmilContent? = null
    /**
     * Starts from the autoplay setting. It is passed as the play flag of each new VideoState and
     * is rewritten by the play and pause handlers and by refreshVolumeConfig.
     */
    private var isMuted: Boolean = configUtils.isAutoPlayEnabled

    /**
     * NaN means no volume has been chosen yet. refreshVolumeConfig fills it only while it is still
     * NaN.
     */
    private var volume: Float = Float.NaN
    private var lastVolume: Float = 0F

    /**
     * Cleared when picture-in-picture ends by closing, and set again by endPictureInPicture.
     */
    private var pictureInPictureEnabled = configUtils.isAutoPlayEnabled
    private var isPipActive: Boolean = false

    private var ready: Boolean = true

    /**
     * The initial state has no video and an inactive picture-in-picture state. The event handlers
     * replace it through emit or update.
     */
    private val mutableStateFlow = MutableStateFlow<VideoPlayerState>(Uninitialized(Inactive()))
    /**
     * isPipActive is updated only while something collects stateFlow. Reading mutableStateFlow
     * directly leaves it unchanged.
     */
    val stateFlow =
        mutableStateFlow.onEach {
            isPipActive = it.pipState is Active
        }

    /**
     * The target is 0 when muting and 0.9 otherwise. With isLast set, lastVolume always takes the
     * target, but volume changes only when unmuting. So applyVolume(true, true) leaves volume as
     * it was, and applyVolume(false, true) sets both to 0.9. With isLast clear, only volume is
     * written.
     */
    private fun applyVolume(mute: Boolean, isLast: Boolean) {
        val targetVolume = if (mute) 0f else 0.9f
        if (isLast) {
            lastVolume = targetVolume
            if (!mute) {
                volume = targetVolume
            }
        } else {
            volume = targetVolume
        }
    }

    init {
        // Events are handled strictly in sequence. A long LoadVideo, which includes network calls,
        // delays every event behind it.
        scope.launch(Dispatchers.Default) {
            events.collect { videoPlayerEvent ->
                when (videoPlayerEvent) {
                    is EndVideo -> {
                        // Clearing the current video makes the next LoadVideo count as a new video
                        // even when its id matches. The player is muted, stopped and released on
                        // the main thread because ExoPlayer must be used from the thread that owns
                        // it.
                        currentVideo = null
                        withContext(Dispatchers.Main) {
                            videoPlayerEvent.exoPlayer.apply {
                                setVolume(0f)
                                stop()
                                release()
                            }
                        }
                    }

                    is Prepare -> {
                        // Only marks the state as Loading; no player is built here.
                        mutableStateFlow.emit(Loading)
                    }
                    is LoadVideo -> {
                        loadVideoForPlaying(videoPlayerEvent)
                    }

                    is EndPictureInPicture -> {
                        // Closing the window disables picture-in-picture and records a lastVolume
                        // of 0 through applyVolume, while volume stays unchanged.
                        if (videoPlayerEvent.endedWithClose) {
                            pictureInPictureEnabled = false
                            applyVolume(true, true)
                        }
                        // A VideoState keeps its player and only drops to an inactive
                        // picture-in-picture state when the window was not closed. Closing, or any
                        // state other than a VideoState, resets to Uninitialized with an inactive
                        // picture-in-picture state.
                        mutableStateFlow.update {
                            if (it is VideoState) {
                                if (videoPlayerEvent.endedWithClose) {
                                    Uninitialized(Inactive())
                                } else {
                                    VideoPlayerState.withPipState(it, Inactive())
                                }
                            } else {
                                Uninitialized(Inactive())
                            }
                        }
                        // Ends handling of this event only; collection continues with the next
                        // event.
                        return@collect
                    }

                    is PausePictureInPicture -> {
                        withContext(Dispatchers.Main) {
                            // The state change is emitted before the player is released, so
                            // observers see Uninitialized while picture-in-picture is still
                            // active.
                            mutableStateFlow.emit(Uninitialized(pipState = Active()))
                            playerWrapper.exoPlayer?.setPlayWhenReady(false)
                            playerWrapper.exoPlayer?.release()
                            // Because the VideoState shares this wrapper, its player reference
                            // becomes null too, and later play or pause calls on it do nothing.
                            playerWrapper.exoPlayer = null
                            return@withContext
                        }
                    }

                    is StartPictureInPicture -> {
                        mutableStateFlow.update {
                            // withPipState swaps only the picture-in-picture part, so the rest of
                            // the current state is kept. SetPictureInPicture below moves it on
                            // from Launching to Active.
                            VideoPlayerState.withPipState(it, Launching())
                        }
                    }

                    is SetPictureInPicture -> {
                        mutableStateFlow.update {
                            VideoPlayerState.withPipState(it, Active())
                        }
                    }

                    is PlayVideo -> {
                        withContext(Dispatchers.Main) {
                            // first() returns the StateFlow's current value without waiting. If
                            // that value is not a VideoState (for example Loading), requireNotNull
                            // throws IllegalArgumentException, and the exception leaves the
                            // collector.
                            mutableStateFlow.first()?.let { currentState ->
                                val videoState =
                                    requireNotNull(currentState as? VideoState) {
                                        "VideoState Or Adroll must be present for play to work $currentState"
                                    }
                                // On PlayVideo, isMuted and the state's play flag both become
                                // true. On PauseVideo both become false.
                                isMuted = videoPlayerEvent is PlayVideo
                                mutableStateFlow.update {
                                    videoState.copy(play = isMuted)
                                }
                                // The safe call skips this when the wrapper's player has already
                                // been released and cleared.
                                videoState.exoPlayer.exoPlayer?.setPlayWhenReady(isMuted)
                            }
                        }
                    }

                    is PauseVideo -> {
                        withContext(Dispatchers.Main) {
                            // Same steps as PlayVideo, but the event test yields false, so the
                            // state's play flag and the player both stop.
                            mutableStateFlow.first()?.let { currentState ->
                                val videoState =
                                    requireNotNull(currentState as? VideoState) {
                                        "VideoState Or Adroll must be present for play to work $currentState"
                                    }
                                isMuted = videoPlayerEvent is PlayVideo
                                mutableStateFlow.update {
                                    videoState.copy(play = isMuted)
                                }
                                videoState.exoPlayer.exoPlayer?.setPlayWhenReady(isMuted)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Emits Loading or returns early depending on the current video and player. It then resolves
     * the SMIL content, builds a fresh player on the main thread and emits a VideoState. Any
     * failure while building is logged and leaves the last emitted state in place.
     */
    private suspend fun loadVideoForPlaying(
        loadVideo: LoadVideo,
    ) {
        // Example: the same id, a live player and a VideoState already showing means a return with
        // no rebuild. The same id with a live player but a non-VideoState state rebuilds without
        // emitting Loading. A new id, or a released player, emits Loading first.
        val isSameVideo = currentVideo?.id == loadVideo.video.id
        if (!isSameVideo || playerWrapper.exoPlayer == null) {
            mutableStateFlow.emit(Loading)
        } else if (mutableStateFlow.first() is VideoState) {
            return
        }
        currentVideo = loadVideo.video
        // Monitoring starts on each load that passes the checks above. The lambda reads
        // isPipActive, which changes only while something collects stateFlow.
        currentVideo?.run {
            // Monitoring is tied to the scope's Job. The reporter reads the current
            // picture-in-picture flag from the StateHolder.
            scope.coroutineContext[Job]?.startMonitoring(
                this,
                analyticsManager,
                events,
            ) { isPipActive }
        }

        // A status of 0 for this group sets the consent flag passed to VideoConfig.
        // getReplacementsMap reads the same status again.
        val consentStatus =
            OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("SPD_BG")

        // Missing optional text fields become empty strings, and a null isLive counts as false.
        val videoConfig =
            VideoConfig(
                loadVideo.video.externalVideoId,
                loadVideo.video.objectId,
                loadVideo.video.getTitle() ?: "",
                loadVideo.video.postDate?.value ?: "",
                loadVideo.video.isLive == true,
                loadVideo.video.studioId ?: "",
                loadVideo.video.mpxMediaGuid ?: "",
                MarketUtils.isTablet(),
                consentStatus == 0,
                loadVideo.video.externalSeriesId ?: "",
                loadVideo.video.videoDuration,
                smilUrl = loadVideo.video.smilUrl ?: "",
                m3u8Url = loadVideo.video.m3u8Url,
            )
        // A null result ends the load here. If Loading was emitted above, the state stays Loading.
        val smilContent =
            getSmilContent(
                videoConfig,
                loadVideo.playerSize,
                loadVideo.config?.appVersion ?: "",
                loadVideo.config?.sitePage,
            ) ?: return
        this.smilContent = smilContent
        try {
            // The whole VideoState is built on the main thread, and the value returned from
            // withContext is what gets emitted.
            mutableStateFlow.emit(
                withContext(Dispatchers.Main) {
                    val exoPlayer =
                        ExoPlayer.Builder(context)
                            .build()
                            .apply {
                                stop()
                                if (currentTimeline.windowCount > 0) {
                                    setRepeatMode(Player.REPEAT_MODE_ONE)
                                }
                                setPlayWhenReady(false)
                                this.setMediaSource(
                                    smilContent.video?.src.toMediaSource(
                                        context,
                                        smilContent,
                                    ),
                                )
                            }
                    // For auto-muted videos this records lastVolume as 0. The volume placed in the
                    // VideoState is the current volume field.
                    if (loadVideo.video.isAutoMuted) {
                        applyVolume(true, true)
                    }
                    // FreeWheel configs are cached per environment
                    val fwEnvironment =
                        if (preferenceStorage.isFwDevEnvironment) {
                            FwConfigProvider.FwEnvironment.DEV
                        } else {
                            FwConfigProvider.FwEnvironment.PROD
                        }
                    val fwSiteSectionId = configUtils.advertising?.fwSiteSectionId ?: ""
                    // getOrPut builds a config only when none is stored for the environment. The
                    // site section id and override values are therefore those read at the first
                    // build for that environment.
                    val fwConfig =
                        FwConfigProvider.fwConfigs.getOrPut(fwEnvironment) {
                            when (fwEnvironment) {
                                FwConfigProvider.FwEnvironment.DEV ->
                                    FwConfig(
                                        111111,
                                        11111111,
                                        "https://00000.v.fwmrm.net/ad/p/1?",
                                        fwSiteSectionId,
                                        preferenceStorage.fwProfileOverride,
                                        preferenceStorage.fwSiteSectionOverride,
                                    )
                                FwConfigProvider.FwEnvironment.PROD ->
                                    FwConfig(
                                        222222,
                                        22222222,
                                        "https://00000.v.fwmrm.net/ad/p/1?",
                                        fwSiteSectionId,
                                        preferenceStorage.fwProfileOverride,
                                        preferenceStorage.fwSiteSectionOverride,
                                    )
                            }
                        }
                    // When the advertising config or its field is absent, mid-roll spacing falls
                    // back to 5.0 and preroll spacing to 15.0.
                    VideoState(
                        play = isMuted,
                        volume = volume,
                        adConfig =
                        PrerollConfig(
                            loadVideo.video.site ?: "",
                            loadVideo.video.siteSection ?: "",
                            loadVideo.video.contentId,
                            !(loadVideo.video.isDtci ?: false),
                            configUtils.config.configurations?.weather?.defaultLocation?.locationId.toString(),
                            configUtils.appName,
                            context.packageName,
                            loadVideo.video.adPackageName ?: "",
                            configUtils
                                .advertising
                                ?.minMidRollSpacing
                                ?.toDouble()
                                ?: 5.0,
                            configUtils
                                .advertising
                                ?.minPrerollSpacing
                                ?.toDouble()
                                ?: 15.0,
                            loadVideo.nielsenAppId,
                            fwConfig,
                        ),
                        videoConfig = videoConfig,
                        exoPlayer =
                        ExoPlayerWrapper(
                            isNewPlayer = playerWrapper.exoPlayer != exoPlayer,
                        ).apply {
                            // isNewPlayer compares the previous wrapper's player with the one just
                            // built, before the wrapper is replaced.
                            this.exoPlayer = exoPlayer
                            videoOnPlay = currentVideo
                            smil = smilContent
                            this.videoConfig = videoConfig
                        }.also {
                            // From here on, the repository and the emitted VideoState hold the
                            // same wrapper instance.
                            playerWrapper = it
                        },
                        pipState = stateFlow.first()?.pipState ?: Inactive(),
                    )
                },
            )
        } catch (e: Throwable) {
            // Logging ends the load with no rethrow, so the collector goes on to the next event.
            Timber.e(e, "pmp emit exception")
        }
    }

    /**
     * Returns values keyed by query parameter names. rebuild replaces a parameter's value with the
     * value stored under the same name, and entries whose value is null leave the parameter
     * unchanged.
     */
    private suspend fun getReplacementsMap(
        playerSize: Point,
        appVersion: String?,
        sitePage: String?,
    ): Map<String, String?> {
        val appStoreURL = "https://play.google.com/store/apps/details?id=${context.packageName}"
        // The US privacy string depends on the OneTrust consent status
        val consentStatus =
            OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("SPD_BG")
        // A consent status of 0 selects the first string; any other status selects the second.
        val cpra = if (consentStatus == 0) "1YYN" else "1YNN"
        val deviceType =
            if (MarketUtils.isTablet()) {
                "5-tablet"
            } else {
                "4-phone"
            }
        // The advertising id lookup blocks and may not run on the main thread, so it runs on IO.
        // Any exception gives AdvertisingIdInfo.EMPTY instead of failing the load.
        val advertisingIdInfo =
            withContext(Dispatchers.IO) {
                try {
                    AdvertisingIdInfo.from(AdvertisingIdClient.getAdvertisingIdInfo(context))
                } catch (exception: Exception) {
                    Timber.e(exception, "Failed to get advertising Information")
                    AdvertisingIdInfo.EMPTY
                }
            }
        val appName = configUtils.appName
        // The app store URL and site page are encoded twice. For example, ":" becomes "%3A" and
        // then "%253A". The player size is sent as plain integer strings.
        return mapOf(
            "ads.appName" to appName,
            "ads.appVersion" to appVersion,
            "ads.xumo_ifaType" to "aaid",
            "ads.xumo_ifa" to advertisingIdInfo.id,
            "ads._fw_app_bundle" to context.packageName,
            "ads._fw_app_store_url" to URLEncoder.encode(URLEncoder.encode(appStoreURL, "UTF-8"), "UTF-8"),
            "ads._fw_devicetype" to deviceType,
            "ads._fw_deviceMake" to Build.MANUFACTURER,
            "ads._fw_device_model" to Build.MODEL,
            "ads._fw_is_lat" to if (advertisingIdInfo.isLimitAdTrackingEnabled) "1" else "0",
            "ads._fw_player_width" to playerSize.x.toString(),
            "ads._fw_player_height" to playerSize.y.toString(),
            "ads._fw_site_page" to URLEncoder.encode(URLEncoder.encode(sitePage ?: "", "UTF-8"), "UTF-8"),
            "ads._fw_us_privacy" to cpra,
        )
    }

    /**
     * Returns the downloaded SMIL content when a valid SMIL URL exists. Otherwise it builds
     * content whose only video source is the m3u8 URL with its query rewritten, or returns null
     * when neither URL is http or https.
     */
    private suspend fun getSmilContent(
        videoConfig: VideoConfig,
        playerSize: Point,
        appVersion: String?,
        sitePage: String?,
    ): SmilContent? {
        val smilUrl = videoConfig.smilUrl
        // When a valid http or https SMIL URL exists, its download decides the result. The m3u8
        // fallback is never tried, even if the download yields null. use closes the response; a
        // download that fails or times out yields null too.
        if (smilUrl.isNotEmpty() &&
            (URLUtil.isHttpUrl(smilUrl) || URLUtil.isHttpsUrl(smilUrl))
        ) {
            val request =
                Request.Builder()
                    .url(smilUrl)
                    .build()
            try {
                FirebasePerfOkHttpClient.execute(SmilDownloader.client.newCall(request)).use {
                    // Only a 2xx response is parsed. A successful response without a body also
                    // yields null.
                    return if (it.isSuccessful) {
                        it.body?.let { responseBody ->
                            SmilDownloader.parse(responseBody)
                        }
                    } else {
                        null
                    }
                }
            } catch (e: IOException) {
                Timber.e(e, "Smil download failed")
                return null
            }
        }
        val m3u8Url = videoConfig.m3u8Url
        // An m3u8 URL that is null or not http or https falls through to the run block. That block
        // logs the ids and URLs and returns null from getSmilContent.
        val httpM3u8Url =
            if (m3u8Url != null && (URLUtil.isHttpUrl(m3u8Url) || URLUtil.isHttpsUrl(m3u8Url))) {
                m3u8Url
            } else {
                null
            } ?: run {
                Timber.d(
                    "Network Object Id - %s, Smil Url - %s, M3U8 Url - %s",
                    videoConfig.networkObjectId,
                    smilUrl,
                    m3u8Url,
                )
                return null
            }
        val replacementsMap = getReplacementsMap(playerSize, appVersion, sitePage)
        return SmilContent().apply {
            video =
                com.cylara.news.videoplayer.smil.Video().apply {
                    // The replacements map is fetched only on this fallback path, because
                    // downloaded SMIL content is used as it is.
                    src = URI(httpM3u8Url).rebuild(replacementsMap).toString()
                }
        }
    }

    // Rewrites the query: fills ad macros from the replacements map and sets the platform in "ads.csid"
    private fun URI.rebuild(replacementsMap: Map<String, String?>): URI {
        // A URI without a query is returned unchanged.
        val queryKeyValues =
            query?.split("&")
                ?: return this
        // Example: "ads.csid=PLATFORM_x&ads.appName=&id=7" becomes
        // "ads.csid=mobileandroid_x&ads.appName=<appName>&id=7". A key missing from the map, or
        // mapped to null, keeps its own value, and a pair with no "=" gets an empty value.
        return queryKeyValues
            .fold(StringBuilder()) { acc, keyValuePair ->
                keyValuePair.split("=").let { kv ->
                    val (key, value) = kv[0] to (kv.getOrNull(1) ?: "")
                    acc.append(
                        "$key=" +
                            when (key) {
                                "ads.csid" -> value.replace("PLATFORM", "mobileandroid")
                                else -> replacementsMap[key] ?: value
                            } + "&",
                    )
                }
            }.apply {
                // Every pair is appended with a trailing "&", so the last one is dropped.
                if (isNotEmpty()) {
                    deleteCharAt(lastIndex)
                }
            }.let {
                // query yields the decoded form. The five-argument URI constructor quotes
                // characters that are illegal in a query while building the result.
                URI(
                    scheme,
                    authority,
                    path,
                    it.toString(),
                    fragment,
                )
            }
    }

    /**
     * Wraps the URL in an HLS source whose user agent carries the app version name, or "?" when
     * the package lookup fails. Each SMIL text stream becomes a sidecar subtitle and must have a
     * non-null src, since !! throws otherwise.
     */
    private suspend fun String?.toMediaSource(
        context: Context,
        smilContent: SmilContent,
    ): MediaSource {
        val hlsMediaSourceFactory =
            HlsMediaSource.Factory(
                DefaultHttpDataSource.Factory()
                    .apply {
                        val packageName = context.packageName
                        val versionName =
                            try {
                                context.packageManager.getPackageInfo(packageName, 0).versionName
                            } catch (e: PackageManager.NameNotFoundException) {
                                "?"
                            }
                        setUserAgent("nbc/telemundo/$versionName (Linux;Android ${Build.VERSION.RELEASE}) AndroidXMedia3/1.6.1")
                    },
            ).apply {
                // Chunkless preparation is enabled only when sidecar text streams exist.
                setAllowChunklessPreparation(smilContent.textStreams.isNotEmpty())
            }
        return MediaItem.Builder()
            .setUri(Uri.parse(this))
            .setSubtitleConfigurations(
                smilContent.textStreams
                    .mapIndexed { index, track ->
                        MediaItem.SubtitleConfiguration.Builder(Uri.parse(track.src!!))
                            .setMimeType(track.type)
                            .setLabel(track.label)
                            .setId("nbc_sidecar/${index + 1}")
                            .apply {
                                // Only WebVTT tracks get the default selection flag. Ids run from
                                // 1, so the first track is "nbc_sidecar/1".
                                if (track.type == "text/vtt") {
                                    setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                                }
                            }
                            .build()
                    },
            )
            .build()
            .let {
                hlsMediaSourceFactory.createMediaSource(it).alsoAddSubTitles(
                    it,
                    context,
                )
            }
    }

    /**
     * With no subtitle configurations, the source is returned as it is. Otherwise it is merged
     * with one single-sample source per subtitle, in order, with the main source first. For
     * example, two subtitles give a MergingMediaSource of three sources. C.TIME_UNSET leaves each
     * subtitle's duration unknown.
     */
    private fun MediaSource.alsoAddSubTitles(
        mediaItem: MediaItem,
        context: Context,
    ): MediaSource {
        return mediaItem.localConfiguration?.subtitleConfigurations?.takeIf { sc -> sc.isNotEmpty() }
            ?.let { sc ->
                sc.fold<MediaItem.SubtitleConfiguration, MutableList<MediaSource>>(mutableListOf(this)) { acc, next ->
                    acc.add(
                        SingleSampleMediaSource.Factory(
                            DefaultDataSource.Factory(context),
                        ).createMediaSource(
                            next,
                            C.TIME_UNSET,
                        ),
                    )
                    acc
                }.toTypedArray().let {
                    MergingMediaSource(*it)
                }
            } ?: this
    }

    /**
     * Each public trigger launches its own coroutine. Two calls made close together are therefore
     * not guaranteed to reach the flow in call order.
     */
    override fun loadVideo(video: LoadVideo) {
        scope.launch { events.emit(video) }
    }

    override fun playVideo(autoPlay: Boolean) {
        // Autoplay maps to PlayVideo and anything else to PauseVideo. Both handlers require a
        // VideoState to be showing.
        scope.launch { events.emit(if (autoPlay) PlayVideo() else PauseVideo()) }
    }

    override fun setPIPActive() {
        scope.launch { events.emit(SetPictureInPicture) }
    }

    fun endVideo(oldPlayer: ExoPlayer) {
        scope.launch {
            events.emit(EndVideo(oldPlayer))
        }
    }

    /**
     * Runs on the caller's thread rather than through the event flow. isMuted is always refreshed,
     * but volume and pictureInPictureEnabled are set only while volume is still NaN. For example,
     * with autoplay on and no volume yet, volume becomes 0.
     */
    fun refreshVolumeConfig() {
        isMuted = configUtils.isAutoPlayEnabled
        if (volume.isNaN()) {
            pictureInPictureEnabled = configUtils.isAutoPlayEnabled
            volume = if (isMuted) 0f else 0.9f
        }
    }

    fun startPictureInPicture() {
        scope.launch {
            events.emit(StartPictureInPicture)
        }
    }

    fun endPictureInPicture(endedWithClose: Boolean) {
        scope.launch {
            // The flag is set before the event is emitted, and the handler clears it again when
            // the window was closed.
            pictureInPictureEnabled = !endedWithClose
            events.emit(
                EndPictureInPicture(endedWithClose),
            )
        }
    }

    fun pausePictureInPicture() {
        scope.launch {
            events.emit(PausePictureInPicture)
        }
    }

    /**
     * The handler only emits Loading, ahead of a later LoadVideo.
     */
    fun prepareForVideo() {
        scope.launch {
            events.emit(Prepare)
        }
    }
}
