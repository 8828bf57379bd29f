// A stand-in for libGDX's Rectangle: contains(x, y) tells whether the point is inside, edges
// included. The engine is not rebuilt.
package com.badlogic.gdx.math

class Rectangle(var x: Float, var y: Float, var width: Float, var height: Float) {
    fun contains(x: Float, y: Float): Boolean =
        this.x <= x && x <= this.x + width && this.y <= y && y <= this.y + height
}
