/*
 * Stand-in for the Pangea map SDK's marker icons (the SDK can't be had here): an icon is a drawable
 * placed on the map at its anchor.
 */
package com.weather.pangea.model.overlay

import android.graphics.drawable.Drawable

enum class Anchor { CENTER, BOTTOM }

class Icon(val drawable: Drawable, val anchor: Anchor)

class IconBuilder(private val drawable: Drawable) {
    private var anchor = Anchor.BOTTOM

    fun setAnchor(anchor: Anchor): IconBuilder = apply { this.anchor = anchor }

    fun build() = Icon(drawable, anchor)
}
