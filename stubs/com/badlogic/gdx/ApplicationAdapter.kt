// A stand-in for libGDX's ApplicationAdapter: the application stand-in calls create once, render
// every frame and dispose at the end. The engine is not rebuilt.
package com.badlogic.gdx

open class ApplicationAdapter {
    open fun create() {}

    open fun render() {}

    open fun dispose() {}
}
