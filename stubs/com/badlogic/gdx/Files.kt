// A stand-in for libGDX's Files (Gdx.files): internal files are the app's assets. The engine is not
// rebuilt.
package com.badlogic.gdx

import com.badlogic.gdx.files.FileHandle

class Files(private val assets: android.content.res.AssetManager) {
    fun internal(path: String): FileHandle = FileHandle(path, assets)
}
