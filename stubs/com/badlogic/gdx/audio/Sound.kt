// A stand-in for libGDX's Sound, loaded from the app's assets by the AssetManager stand-in: no
// audio is played. The engine is not rebuilt.
package com.badlogic.gdx.audio

import com.badlogic.gdx.files.FileHandle

class Sound(val file: FileHandle) {
    init {
        // A missing file throws.
        file.read().close()
    }

    fun play() {}

    fun stop() {}
}
