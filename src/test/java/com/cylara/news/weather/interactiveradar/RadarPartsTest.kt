/*
 * Checks the radar helpers against a WSIMapView whose layers are configured when it is built.
 * buildLayerItems should order the quick layer list. LayerListAdapter and MapLayerAdapter rows
 * should write the chosen layer, overlays and map type to PreferenceStorage. RadarAdLoader should
 * fill or fail its container. Adapter rows are built with row() under a plain FrameLayout that is
 * never laid out.
 */
package com.cylara.news.weather.interactiveradar

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.cylara.news.NewsApplication
import com.cylara.news.analytics.adobe.AnalyticsManager
import com.cylara.news.config.RadarLayerConfig
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.news.ui.model.AdConfig
import com.cylara.news.weather.interactiveradar.settings.LayerListAdapter
import com.cylara.news.weather.interactiveradar.settings.MapLayerAdapter
import com.wsi.mapsdk.map.WSIMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadarPartsTest {
    private val app = RuntimeEnvironment.getApplication() as NewsApplication
    private val prefs = app.get(PreferenceStorage::class.java)
    private val analytics = app.get(AnalyticsManager::class.java)
    private val map = WSIMapView(app).also {
        // Five layers are configured. LocalRadar is the only one with extra arguments.
        RadarMapUtils.configureLayers(it, listOf("Radar", "RadarOverSatellite", "Temperature", "FutureRadar").map(::RadarLayerConfig) +
            RadarLayerConfig("LocalRadar", "KAMX", "fixed"))
    }
    private val parent = FrameLayout(app)

    /**
     * Each call creates a new holder and binds it at position. A row clicked earlier must
     * therefore be bound again to read its new state, as the checked-state assertion does.
     */
    private fun <H : androidx.recyclerview.widget.RecyclerView.ViewHolder> row(
        adapter: androidx.recyclerview.widget.RecyclerView.Adapter<H>, position: Int, view: (H) -> TextView
    ): TextView = view(adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) })

    @Test
    fun quickListStartsWithLiveRadarAndPutsAHiddenSelectedLayerFirst() {
        // Of the five layers passed in, "Live Radar" is expected first, followed by Radar,
        // RadarOverSatellite and Temperature. FutureRadar and LocalRadar are expected to be
        // absent.
        val names = RadarMapUtils.buildLayerItems(map, app, listOf("Radar", "RadarOverSatellite", "Temperature", "FutureRadar", "LocalRadar").map(::RadarLayerConfig), "")
        assertEquals(listOf("Live Radar", "Radar", "RadarOverSatellite", "Temperature"), names.map { it.name })
        assertEquals("Radar + Satellite", names[2].displayName)
        // A selected layer that is not in the list is expected at the head, ahead of "Live Radar".
        val selected = RadarMapUtils.buildLayerItems(map, app, listOf(RadarLayerConfig("Radar")), "FutureRadar")
        assertEquals(listOf("FutureRadar", "Live Radar", "Radar"), selected.map { it.name })
    }

    @Test
    fun layerChipsStoreTheLayerOpenMoreLayersAndTakeARenamedLabel() {
        var more = 0
        val adapter = LayerListAdapter(prefs, analytics, object : LayerListAdapter.LayerSelectionListener {
            override fun onMoreLayersClicked() { more++ }
        })
        adapter.setLayers(RadarMapUtils.buildLayerItems(map, app, listOf(RadarLayerConfig("Temperature")), ""))
        // The three rows are the two built items (Live Radar and Temperature) plus a more-layers
        // chip at position 0.
        assertEquals(3, adapter.itemCount)
        row(adapter, 0) { it.view }.performClick()
        assertEquals(1, more)
        // Clicking the row at position 2, Temperature, is expected to store it as the selected
        // layer.
        row(adapter, 2) { it.view }.performClick()
        assertEquals("Temperature", prefs.selectedLayer)
        // Renaming position 1 is expected to change the text of a freshly bound row.
        adapter.updateLayerName("Local Radar", 1)
        assertEquals("Local Radar", row(adapter, 1) { it.view }.text.toString())
    }

    @Test
    fun mapLayerSettingsWriteTheLayerOverlaysAndMapType() {
        val adapter = MapLayerAdapter(prefs, map, analytics)
        adapter.updateLayers(app, null, listOf("Live Radar", "Radar", "Temperature"))
        assertEquals(12, adapter.itemCount) // 3 headers, 3 layers, 3 overlays, 3 map types
        // With a header before each group, the positions are: 0 header, 1 to 3 layers, 4 header, 5
        // to 7 overlays, 8 header, 9 to 11 map types. So 3 is Temperature, 5 is the first overlay
        // and 10 is the second map type.
        row(adapter, 3) { it.view }.performClick()
        assertEquals("Temperature", prefs.selectedLayer)
        row(adapter, 5) { it.view }.performClick() // Roads on
        assertEquals(setOf("Roads"), prefs.selectedOverlays)
        // Clicking the overlay row twice toggles it in and out of selectedOverlays.
        assertTrue(row(adapter, 5) { it.view }.let { (it as android.widget.CheckedTextView).isChecked })
        row(adapter, 5) { it.view }.performClick() // and off
        assertEquals(emptySet<String>(), prefs.selectedOverlays)
        row(adapter, 10) { it.view }.performClick()
        assertEquals("Dark", prefs.mapType)
    }

    @Test
    fun radarAdFillsItsContainerOrReportsFailure() {
        val loader = RadarAdLoader()
        var failed = 0
        loader.setOnAdFailedListener { failed++ }
        // The ad answer is posted to the main looper, so failure is seen only after idle. A null
        // ad unit is expected to fail.
        loader.loadAd(parent, AdConfig("RADAR AD", null))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, failed)
        // With a unit set, the container is expected to get one ad view, and destroy() is expected
        // to remove it.
        loader.loadAd(parent, AdConfig("RADAR AD", "/local/weather/radar"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, parent.childCount)
        loader.destroy()
        assertEquals(0, parent.childCount)
    }
}
