// A stand-in for libGDX's Sound, loaded from the app's assets by the AssetManager stand-in:
// playing and stopping are recorded, no audio is played. The engine is not rebuilt.
package com.badlogic.gdx.audio

import com.badlogic.gdx.files.FileHandle

class Sound(val file: FileHandle) {
    var playCount = 0
        private set
    var playing = false
        private set

    init {
        // A missing file throws.
        file.read().close()
    }

    fun play() {
        playCount++
        playing = true
        played.add(file.path)
    }

    fun stop() {
        playing = false
    }

    companion object {
        /** The asset path of every sound played, in order. */
        val played = ArrayList<String>()
    }
}
