/*
 * Checks the application's own injection and config: inject fills @Inject fields with the same
 * singletons that get returns, and the config values come from the bundled asset.
 * SharedPreferenceStorage notifies registered listeners with its preference keys until they are
 * unregistered.
 */
package com.cylara.news.core

import android.content.SharedPreferences
import com.cylara.news.NewsApplication
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.ConfigUtils
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val app = RuntimeEnvironment.getApplication() as NewsApplication

    /**
     * The fields are declared by interface type, so the injector must bind PreferenceStorage to
     * SharedPreferenceStorage.
     */
    class Injected {
        @Inject lateinit var preferenceStorage: PreferenceStorage
        @Inject lateinit var analyticsManager: AnalyticsManager
    }

    @Test
    fun injectFillsFieldsWithTheOneSingletonAndBindsInterfaces() {
        val first = Injected().also { app.inject(it) }
        val second = Injected().also { app.inject(it) }
        // Both inject and get must hand out one and the same instance.
        assertSame(app.get(SharedPreferenceStorage::class.java), first.preferenceStorage)
        assertSame(first.analyticsManager, second.analyticsManager)
    }

    @Test
    fun configIsReadFromTheBundledAsset() {
        val config = app.get(ConfigUtils::class.java)
        // These values come from the bundled asset, so editing that asset changes what these
        // asserts expect.
        assertEquals("http://localhost:8765/", config.apiBaseUrl)
        assertEquals(60_000L, config.refreshInterval())
        assertEquals("Today", config.getTabLabel("1"))
        // A key with no configured label falls back to the key itself.
        assertEquals("7", config.getTabLabel("7"))
        // The title is URL-encoded into the query, with its space becoming %20.
        assertEquals("http://localhost:8765/scoreboard?title=NFL%20Week", config.buildScoreBoardUrl("NFL Week"))
        assertEquals("/local/weather/radar", config.advertising?.adUnits?.get("RADAR AD"))
    }

    @Test
    fun preferenceStorageNotifiesListenersOfTheMapKeys() {
        val storage = app.get(SharedPreferenceStorage::class.java)
        val changed = mutableListOf<String?>()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> changed += key }
        storage.registerOnChangeListener(listener)
        storage.selectedLayer = "Radar"
        storage.selectedOverlays = setOf("Roads")
        storage.mapType = "DARK"
        storage.unregisterOnChangeListener(listener)
        storage.mapType = "LIGHT"
        // Only three keys are recorded, because the mapType write after unregistering must not
        // notify.
        assertEquals(listOf("SELECTED_LAYER", "SELECTED_OVERLAYS", "MAP_TYPE"), changed)
        assertEquals(setOf("Roads"), storage.selectedOverlays)
    }
}
