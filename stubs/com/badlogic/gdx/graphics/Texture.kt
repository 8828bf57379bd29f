// A stand-in for libGDX's Texture: an image of the app's assets with its path and real pixel size;
// nothing is uploaded to a GPU. The engine is not rebuilt.
package com.badlogic.gdx.graphics

import android.graphics.BitmapFactory
import com.badlogic.gdx.files.FileHandle

class Texture(val file: FileHandle, val mipmaps: Boolean = false) {
    val path: String get() = file.path
    val width: Int
    val height: Int

    init {
        // Only the bounds are decoded; a missing file throws.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        file.read().use { BitmapFactory.decodeStream(it, null, options) }
        width = options.outWidth
        height = options.outHeight
    }

    /** No GPU samples the texture, so the filters are not kept. */
    fun setFilter(minFilter: TextureFilter?, magFilter: TextureFilter?) {}

    fun dispose() {}

    enum class TextureFilter {
        Linear, MipMapLinearNearest
    }
}
