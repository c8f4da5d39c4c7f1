package com.cylara.news.core.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Location permission and device position checks over Android's [LocationManager]. */
class LocationHelper {
    fun hasLocationPermission(context: Context): Boolean =
        FOREGROUND_PERMISSIONS.any { granted(context, it) }

    /** Whether the app may read the position in the background (always so before Android 10). */
    fun hasBackgroundPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** Whether the device's location setting is on. */
    fun isLocationEnabled(context: Context): Boolean = LocationManagerCompat.isLocationEnabled(manager(context))

    /**
     * Hands the device's position to [onLocation] on the main thread: the newest last-known fix of
     * an enabled provider, else one fresh fix; null when there is none or no permission.
     */
    fun getDeviceLocation(context: Context, onLocation: (Location?) -> Unit) {
        val manager = manager(context)
        val providers = manager.getProviders(true)
        if (!hasLocationPermission(context) || providers.isEmpty()) return onLocation(null)
        try {
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) return onLocation(last)
            val provider = providers.firstOrNull { it != LocationManager.PASSIVE_PROVIDER } ?: return onLocation(null)
            LocationManagerCompat.getCurrentLocation(
                manager, provider, null, ContextCompat.getMainExecutor(context),
            ) { onLocation(it) }
        } catch (e: SecurityException) {
            onLocation(null)
        }
    }

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun manager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    companion object {
        val FOREGROUND_PERMISSIONS =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
