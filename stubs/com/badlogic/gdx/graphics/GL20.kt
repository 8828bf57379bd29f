// A stand-in for libGDX's GL20 (Gdx.gl): no GL runs; the clear and viewport calls keep what they
// are given. The engine is not rebuilt.
package com.badlogic.gdx.graphics

class GL20 {
    val viewport = IntArray(4)
    var clearMask = 0
        private set
    val clearColor = FloatArray(4)

    fun glViewport(x: Int, y: Int, width: Int, height: Int) {
        viewport[0] = x
        viewport[1] = y
        viewport[2] = width
        viewport[3] = height
    }

    fun glClear(mask: Int) {
        clearMask = mask
    }

    fun glClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
        clearColor[0] = red
        clearColor[1] = green
        clearColor[2] = blue
        clearColor[3] = alpha
    }

    companion object {
        const val GL_DEPTH_BUFFER_BIT = 0x00000100
        const val GL_COLOR_BUFFER_BIT = 0x00004000
    }
}
