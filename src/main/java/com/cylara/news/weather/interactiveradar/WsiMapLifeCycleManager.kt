package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wsi.mapsdk.map.WSIMapView

/**
 * Keeps the map's state across its views: a stopped map view saves its state (camera) into the
 * screen's [Bundle], and the next map view attached starts from it.
 */
class WsiMapLifeCycleManager : DefaultLifecycleObserver {
    private var mapState: Bundle? = null
    private var mapView: WSIMapView? = null

    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context, mapState: Bundle) {
        this.mapState = mapState
    }

    fun attachMapView(view: WSIMapView) {
        mapView = view
        mapState?.let { view.restoreState(it) }
    }

    override fun onStop(owner: LifecycleOwner) {
        val state = mapState ?: return
        mapView?.onSaveInstanceState(state)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mapView = null
    }
}
