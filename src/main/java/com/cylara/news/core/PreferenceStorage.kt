package com.cylara.news.core

/** The app's stored settings. */
interface PreferenceStorage {
    /** The bottom navigation page last opened ([com.cylara.news.news.HomePage.value]). */
    var lastPage: String?
    var selectedLayer: String?
    var selectedOverlays: Set<String>?
    var mapType: String?
    val hourlyGraphType: String?
    val savedTimeDisplayMode: String?
    val isFwDevEnvironment: Boolean
    val fwProfileOverride: String?
    val fwSiteSectionOverride: String?

    fun saveGraphType(name: String)
    fun saveTimeDisplayMode(mode: String)
    fun useMetricUnits(): Boolean
    /** Whether the user gave consent for the consent group [groupId]; unset counts as not given. */
    fun isConsentGiven(groupId: String): Boolean = false
}
