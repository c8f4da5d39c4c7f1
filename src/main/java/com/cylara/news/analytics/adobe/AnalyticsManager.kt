/*
 * Analytics events are written to the log, not sent anywhere. Each public method names its event
 * and passes its values to track as name-value pairs, which becomes one info line under TAG. Enum
 * values are logged through their toString. Several methods share an event name, so the logged
 * values are what tell them apart.
 */
package com.cylara.news.analytics.adobe

import com.cylara.news.network.model.VideoItem
import com.cylara.news.news.ui.model.Article
import timber.log.Timber

/** The app's analytics: every tracked event is written as one log line naming it and its values. */
class AnalyticsManager {
    /**
     * For example, track("action", "module" to RADAR_SWIPE, "value" to "3") logs "action
     * module=RADAR_SWIPE, value=3". Null values print as "null". With no values, the line is the
     * event name followed by a trailing space.
     */
    private fun track(event: String, vararg values: Pair<String, Any?>) {
        Timber.tag(TAG).i("%s %s", event, values.joinToString(", ") { "${it.first}=${it.second}" })
    }

    fun trackScores(
        positionOffset: String,
        template: Template,
        contentType: ContentType,
        title: String,
        scoreBoardUrl: String,
        league: Any?,
    ) = track(
        "scores", "positionOffset" to positionOffset, "template" to template,
        "contentType" to contentType, "title" to title, "scoreBoardUrl" to scoreBoardUrl, "league" to league,
    )

    fun trackScreen(isToday: Boolean, scoreBoardUrl: String, title: String) =
        track("screen", "isToday" to isToday, "scoreBoardUrl" to scoreBoardUrl, "title" to title)

    fun trackTabSelected(
        position: String,
        tabId: String,
        label: String?,
        template: Template,
        contentType: ContentType,
        section: String,
    ) = track(
        "tabSelected", "position" to position, "tabId" to tabId, "label" to label,
        "template" to template, "contentType" to contentType, "section" to section,
    )

    /**
     * Logs "pageView" with no values, while the overload below logs the same event name with its
     * keys.
     */
    fun trackPageView() = track("pageView")

    fun trackPageView(
        key: String,
        template: Template,
        contentType: ContentType,
        section: String,
        subSection: String?,
        detail: String?,
    ) = track(
        "pageView", "key" to key, "template" to template, "contentType" to contentType,
        "section" to section, "subSection" to subSection, "detail" to detail,
    )

    fun trackAction(module: ActionModule, value: String) =
        track("action", "module" to module, "value" to value)

    fun trackSwipe(module: ActionModule, direction: SwipeDirection, template: Template, section: String) =
        track("swipe", "module" to module, "direction" to direction, "template" to template, "section" to section)

    fun trackAlertToggle(module: ActionModule, value: String) =
        track("alertToggle", "module" to module, "value" to value)

    /**
     * Without pip, the line reads "pip=null".
     */
    fun trackVideoClick(type: VideoClickType, pip: Boolean? = null) =
        track("videoClick", "type" to type, "pip" to pip)

    /**
     * Logged under the same "videoClick" name as trackVideoClick. Only the extra seconds value
     * marks it as the timed variant.
     */
    fun trackVideoClickWithDuration(type: VideoClickType, pip: Boolean?, seconds: Long) =
        track("videoClick", "type" to type, "pip" to pip, "seconds" to seconds)

    /**
     * Copies fields from article and logs video only by its id. Here smilUrl is passed in
     * separately, unlike trackVideoStart, which reads it from the video.
     */
    fun trackVideoEvent(
        event: VideoEvent,
        template: Template,
        playerType: VideoPlayerType,
        continuousPlay: ContinuousPlay,
        article: Article,
        video: VideoItem,
        smilUrl: String?,
    ) = track(
        "videoEvent", "event" to event, "template" to template, "playerType" to playerType,
        "continuousPlay" to continuousPlay, "duration" to article.duration, "kind" to article.kindName,
        "categories" to article.categories, "tags" to article.tags, "video" to video.id, "smilUrl" to smilUrl,
    )

    fun trackVideoStart(
        video: VideoItem,
        playerType: VideoPlayerType,
        template: Template,
        continuousPlay: ContinuousPlay,
        contentType: ContentType,
    ) = track(
        "videoStart", "video" to video.id, "smilUrl" to video.smilUrl, "playerType" to playerType,
        "template" to template, "continuousPlay" to continuousPlay, "contentType" to contentType,
    )

    fun resumeTracking() = track("resumeTracking")

    companion object {
        // The log tag of every line written by track.
        const val TAG = "Analytics"
    }
}
