// A stand-in for libGDX's Align: the one alignment the text classes use. The engine is not rebuilt.
package com.badlogic.gdx.utils

object Align {
    const val center = 1
}
