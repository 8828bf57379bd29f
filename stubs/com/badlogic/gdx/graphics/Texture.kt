// A stand-in for libGDX's Texture: an image of the app's assets with its path and real pixel size;
// nothing is uploaded to a GPU. The engine is not rebuilt.
package com.badlogic.gdx.graphics

import android.graphics.BitmapFactory
import com.badlogic.gdx.files.FileHandle

class Texture(val file: FileHandle, val mipmaps: Boolean = false) {
    val path: String get() = file.path
    val width: Int
    val height: Int
    var minFilter: TextureFilter? = null
        private set
    var magFilter: TextureFilter? = null
        private set
    var disposed = false
        private set

    init {
        // Only the bounds are decoded; a missing file throws.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        file.read().use { BitmapFactory.decodeStream(it, null, options) }
        width = options.outWidth
        height = options.outHeight
    }

    fun setFilter(minFilter: TextureFilter?, magFilter: TextureFilter?) {
        this.minFilter = minFilter
        this.magFilter = magFilter
    }

    fun dispose() {
        disposed = true
    }

    enum class TextureFilter {
        Linear, MipMapLinearNearest
    }
}
