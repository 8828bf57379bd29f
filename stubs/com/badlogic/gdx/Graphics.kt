// A stand-in for libGDX's Graphics (Gdx.graphics): the size of the game's View in pixels and the
// time since the last frame. The engine is not rebuilt.
package com.badlogic.gdx

import android.view.View

class Graphics(private val view: View) {
    /** Seconds between the last two frames; the application stand-in sets it before each render. */
    var deltaTime = 0f

    /** Width in pixels: the View's once it is laid out, the display's before. */
    val width: Int get() = if (view.width > 0) view.width else view.resources.displayMetrics.widthPixels

    /** Height in pixels: the View's once it is laid out, the display's before. */
    val height: Int get() = if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels
}
