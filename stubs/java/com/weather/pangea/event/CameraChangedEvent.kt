/*
 * Stand-in for the Pangea map SDK's camera event (the SDK can't be had here): posted on the map's
 * EventBus each time the camera moves.
 */
package com.weather.pangea.event

import com.weather.pangea.geom.LatLng

class CameraChangedEvent(val target: LatLng, val zoom: Double)
