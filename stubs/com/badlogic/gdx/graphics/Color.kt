// A stand-in for libGDX's Color: four floats, as a BitmapFont's color. The engine is not rebuilt.
package com.badlogic.gdx.graphics

class Color(var r: Float, var g: Float, var b: Float, var a: Float) {
    fun set(r: Float, g: Float, b: Float, a: Float) {
        this.r = r
        this.g = g
        this.b = b
        this.a = a
    }
}
