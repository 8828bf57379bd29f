// A stand-in for libGDX's GL20 (Gdx.gl): no GL runs, so the clear and viewport calls do nothing.
// The engine is not rebuilt.
package com.badlogic.gdx.graphics

class GL20 {
    fun glViewport(x: Int, y: Int, width: Int, height: Int) {}

    fun glClear(mask: Int) {}

    fun glClearColor(red: Float, green: Float, blue: Float, alpha: Float) {}

    companion object {
        const val GL_DEPTH_BUFFER_BIT = 0x00000100
        const val GL_COLOR_BUFFER_BIT = 0x00004000
    }
}
