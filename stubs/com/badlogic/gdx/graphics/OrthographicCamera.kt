// A stand-in for libGDX's OrthographicCamera: it keeps its viewport, position, near and far, and
// update makes the combined orthographic matrix. The engine is not rebuilt.
package com.badlogic.gdx.graphics

import com.badlogic.gdx.math.Matrix4

class OrthographicCamera(var viewportWidth: Float, var viewportHeight: Float) {
    val position = FloatArray(3)
    var near = 1f
    var far = 100f
    val combined = Matrix4()

    fun translate(x: Float, y: Float, z: Float) {
        position[0] += x
        position[1] += y
        position[2] += z
    }

    fun update() {
        combined.setToOrtho(
            position[0] - viewportWidth * 0.5f, position[0] + viewportWidth * 0.5f,
            position[1] - viewportHeight * 0.5f, position[1] + viewportHeight * 0.5f,
            near, far
        )
    }
}
