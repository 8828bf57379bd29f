// A stand-in for libGDX's Sound (gdx.b.b), loaded from the app's assets by the AssetManager
// stand-in: playing and stopping are recorded, no audio is played. The engine is not rebuilt.
package com.badlogic.gdx.b

import com.badlogic.gdx.files.FileHandle

class b(val file: FileHandle) {
    var playCount = 0
        private set
    var playing = false
        private set

    init {
        // A missing file throws.
        file.read().close()
    }

    /** play */
    fun a() {
        playCount++
        playing = true
        played.add(file.path)
    }

    /** stop */
    fun b() {
        playing = false
    }

    companion object {
        /** The asset path of every sound played, in order. */
        val played = ArrayList<String>()
    }
}
