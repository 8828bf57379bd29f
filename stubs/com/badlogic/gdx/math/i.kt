// A stand-in for libGDX's Rectangle (math.i): a(x, y) tells whether the point is inside, edges
// included. The engine is not rebuilt.
package com.badlogic.gdx.math

class i(var x: Float, var y: Float, var width: Float, var height: Float) {
    /** contains */
    fun a(x: Float, y: Float): Boolean =
        this.x <= x && x <= this.x + width && this.y <= y && y <= this.y + height
}
