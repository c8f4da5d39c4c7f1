/*
 * Stand-in for the Pangea map SDK's camera-move callback (the SDK can't be had here).
 */
package com.weather.pangea.map.camera

interface CancelableCallback {
    fun onFinish()
    fun onCancel()
}
