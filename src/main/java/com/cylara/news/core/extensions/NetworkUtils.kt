package com.cylara.news.core.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    private const val FAST_DOWNSTREAM_KBPS = 5_000

    /** True on Wi-Fi or Ethernet, or on a network whose downstream bandwidth is at least 5 Mbps. */
    fun isFastConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
            capabilities.linkDownstreamBandwidthKbps >= FAST_DOWNSTREAM_KBPS
    }
}
