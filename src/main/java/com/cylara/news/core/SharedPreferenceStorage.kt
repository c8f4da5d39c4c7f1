/*
 * Implements the settings over one private preferences file, PREFS_NAME. Every property and method
 * reads or writes a single key from the companion. Unset string keys read as null and unset flags
 * as false. Writes use apply, so they are visible to the next read in this process at once and
 * reach disk later.
 */
package com.cylara.news.core

import android.content.Context
import android.content.SharedPreferences

/** [PreferenceStorage] over the app's [SharedPreferences]. */
class SharedPreferenceStorage(context: Context) : PreferenceStorage {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Setting null makes putString drop the key, so the getter returns null again.
     */
    override var lastPage: String?
        get() = prefs.getString(KEY_LAST_PAGE, null)
        set(value) = prefs.edit().putString(KEY_LAST_PAGE, value).apply()

    override var selectedLayer: String?
        get() = prefs.getString(KEY_SELECTED_LAYER, null)
        set(value) = prefs.edit().putString(KEY_SELECTED_LAYER, value).apply()

    /**
     * Setting null removes the key. The set returned by getStringSet must not be modified in
     * place; assign a new set instead.
     */
    override var selectedOverlays: Set<String>?
        get() = prefs.getStringSet(KEY_SELECTED_OVERLAYS, null)
        set(value) = prefs.edit().putStringSet(KEY_SELECTED_OVERLAYS, value).apply()

    override var mapType: String?
        get() = prefs.getString(KEY_MAP_TYPE, null)
        set(value) = prefs.edit().putString(KEY_MAP_TYPE, value).apply()

    /**
     * Read-only here; saveGraphType writes this key.
     */
    override val hourlyGraphType: String?
        get() = prefs.getString(KEY_HOURLY_GRAPH_TYPE, null)

    /**
     * Written by saveTimeDisplayMode.
     */
    override val savedTimeDisplayMode: String?
        get() = prefs.getString(KEY_TIME_DISPLAY_MODE, null)

    /**
     * This and the two overrides below have no setter here. They keep their defaults unless
     * something else writes these keys.
     */
    override val isFwDevEnvironment: Boolean
        get() = prefs.getBoolean(KEY_FW_DEV_ENVIRONMENT, false)

    override val fwProfileOverride: String?
        get() = prefs.getString(KEY_FW_PROFILE_OVERRIDE, null)

    override val fwSiteSectionOverride: String?
        get() = prefs.getString(KEY_FW_SITE_SECTION_OVERRIDE, null)

    override fun saveGraphType(name: String) = prefs.edit().putString(KEY_HOURLY_GRAPH_TYPE, name).apply()

    override fun saveTimeDisplayMode(mode: String) = prefs.edit().putString(KEY_TIME_DISPLAY_MODE, mode).apply()

    override fun useMetricUnits(): Boolean = prefs.getBoolean(KEY_USE_METRIC_UNITS, false)

    /**
     * The group id is appended to the prefix, so "C2" reads "CONSENT_C2". An unset key gives
     * false, the same as the interface default.
     */
    override fun isConsentGiven(groupId: String): Boolean = prefs.getBoolean(KEY_CONSENT_PREFIX + groupId, false)

    /**
     * SharedPreferences holds its listeners weakly, so the caller must keep a reference or the
     * listener stops firing.
     */
    fun registerOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    /**
     * The stored key names. Renaming one makes values saved under the old name unreadable.
     */
    companion object {
        const val PREFS_NAME = "news_preferences"
        const val KEY_LAST_PAGE = "LAST_PAGE"
        const val KEY_SELECTED_LAYER = "SELECTED_LAYER"
        const val KEY_SELECTED_OVERLAYS = "SELECTED_OVERLAYS"
        const val KEY_MAP_TYPE = "MAP_TYPE"
        const val KEY_HOURLY_GRAPH_TYPE = "HOURLY_GRAPH_TYPE"
        const val KEY_TIME_DISPLAY_MODE = "TIME_DISPLAY_MODE"
        const val KEY_USE_METRIC_UNITS = "USE_METRIC_UNITS"
        const val KEY_FW_DEV_ENVIRONMENT = "FW_DEV_ENVIRONMENT"
        const val KEY_FW_PROFILE_OVERRIDE = "FW_PROFILE_OVERRIDE"
        const val KEY_FW_SITE_SECTION_OVERRIDE = "FW_SITE_SECTION_OVERRIDE"
        const val KEY_CONSENT_PREFIX = "CONSENT_"
    }
}
