// A stand-in for libGDX's Texture (also called graphics.m): an image of the app's assets with its
// path and real pixel size; nothing is uploaded to a GPU. The engine is not rebuilt.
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

    /** setFilter under its short name. */
    fun a(minFilter: TextureFilter?, magFilter: TextureFilter?) = setFilter(minFilter, magFilter)

    /** dispose */
    fun c() {
        disposed = true
    }

    enum class TextureFilter {
        Linear, MipMapLinearNearest;

        companion object {
            /** Linear as m.a_2.Linear reaches it. */
            val Linear get() = TextureFilter.Linear
        }
    }

    companion object {
        /** TextureFilter under its short name m.a_2 (a nested class can't be reached through a typealias). */
        val a_2 get() = TextureFilter
    }
}

typealias m = Texture
