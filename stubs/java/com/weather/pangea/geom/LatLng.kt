/*
 * Stand-in for the Pangea map SDK's LatLng (the SDK is proprietary and can't be had here).
 */
package com.weather.pangea.geom

data class LatLng(val latitude: Double, val longitude: Double)
