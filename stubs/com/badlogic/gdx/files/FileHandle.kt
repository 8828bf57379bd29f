// A stand-in for libGDX's FileHandle of an internal file: a path in the app's assets, read through
// the Activity's AssetManager. The engine is not rebuilt.
package com.badlogic.gdx.files

import java.io.IOException
import java.io.InputStream

class FileHandle(val path: String, private val assets: android.content.res.AssetManager) {
    /** Opens the asset; a missing file throws. */
    fun read(): InputStream = try {
        assets.open(path)
    } catch (e: IOException) {
        throw RuntimeException("File not found: $path (Internal)", e)
    }

    fun readString(): String = read().use { String(it.readBytes(), Charsets.UTF_8) }
}
