/*
 * Stand-in for the Mapbox Maps SDK's LatLng (its SDK doesn't resolve here): a position in degrees.
 */
package com.mapbox.mapboxsdk.geometry

data class LatLng(val latitude: Double, val longitude: Double)
