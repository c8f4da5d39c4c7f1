/*
 * Shows the active raster layer's label and time mode as "label · mode" and moves the map to
 * another time mode on tap. Both the map view and the layer must be set: each setter refreshes the
 * text, and refresh does nothing until a layer is present. A tap chooses only among modes the
 * layer has spans for. A tap doesn't refresh the text itself; only the setters do.
 */
package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.nbcuni.telemundostation.telemundo39.R
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIMapView

/**
 * Names the active layer and its time display mode (past, future or both); a tap moves the map to
 * the next mode the layer has frames for.
 */
class RadarLayerSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var wsiMapView: WSIMapView? = null
        set(value) {
            field = value
            refresh()
        }
    private var layer: WSIMapRasterLayer? = null

    init {
        setOnClickListener { selectNextMode() }
    }

    fun setLayer(layer: WSIMapRasterLayer?) {
        this.layer = layer
        refresh()
    }

    /**
     * This order sets the tap cycle. A layer with both past and future spans cycles PAST, FUTURE,
     * PAST_FUTURE and back to PAST. A layer with only a past span offers just PAST.
     */
    private fun modes(layer: WSIMapRasterLayer) = listOfNotNull(
        WSIMapRasterLayerTimeDisplayMode.PAST.takeIf { layer.pastMilli > 0 },
        WSIMapRasterLayerTimeDisplayMode.FUTURE.takeIf { layer.futureMilli > 0 },
        WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE.takeIf { layer.pastMilli > 0 && layer.futureMilli > 0 },
    )

    private fun selectNextMode() {
        val map = wsiMapView?.wsiMap ?: return
        val modes = modes(layer ?: return).ifEmpty { return }
        // indexOf gives -1 when the current mode isn't in the list, so (-1 + 1) % size picks the
        // first mode. With three modes and FUTURE active, 1 + 1 = 2 picks PAST_FUTURE, and 2 + 1
        // wraps to 0.
        map.setActiveRasterLayerTimeDisplayMode(modes[(modes.indexOf(map.activeRasterLayerTimeDisplayMode) + 1) % modes.size])
    }

    private fun refresh() {
        val name = layer?.name ?: return
        // Any other value, including a missing map or a null mode, is labelled as past.
        val mode = when (wsiMapView?.wsiMap?.activeRasterLayerTimeDisplayMode) {
            WSIMapRasterLayerTimeDisplayMode.FUTURE -> R.string.radar_mode_future
            WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE -> R.string.radar_mode_past_future
            else -> R.string.radar_mode_past
        }
        text = "${RadarMapUtils.layerDisplayName(context, "wsi_Layer", name)} · ${context.getString(mode)}"
    }
}
