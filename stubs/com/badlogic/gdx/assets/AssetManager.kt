// A stand-in for libGDX's AssetManager: it loads Textures and Sounds from the app's assets when
// finishLoading is called; a missing file throws. The engine is not rebuilt.
package com.badlogic.gdx.assets

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Texture

class AssetManager {
    private val queued = LinkedHashMap<String, Pair<Class<*>, TextureLoader.TextureParameter?>>()
    private val loaded = HashMap<String, Any>()

    fun load(fileName: String?, type: Class<*>) = load(fileName, type, null)

    fun load(fileName: String?, type: Class<*>, parameter: TextureLoader.TextureParameter?) {
        queued[requireNotNull(fileName) { "fileName cannot be null." }] = Pair(type, parameter)
    }

    fun finishLoading() {
        for ((fileName, queue) in queued) {
            if (fileName in loaded) continue
            val file = Gdx.files.internal(fileName)
            loaded[fileName] = when (queue.first) {
                Texture::class.java -> Texture(file).also { texture ->
                    queue.second?.let { texture.setFilter(it.minFilter, it.magFilter) }
                }
                Sound::class.java -> Sound(file)
                else -> throw IllegalArgumentException("No loader for type: ${queue.first.simpleName}")
            }
        }
        queued.clear()
    }

    fun <T> get(fileName: String?, type: Class<T>): T = type.cast(get<T>(requireNotNull(fileName)))

    @Suppress("UNCHECKED_CAST")
    fun <T> get(fileName: String): T =
        (loaded[fileName] ?: throw RuntimeException("Asset not loaded: $fileName")) as T

    /** Every loaded texture is disposed and the manager is emptied. */
    fun dispose() {
        for (asset in loaded.values) {
            if (asset is Texture) asset.dispose()
        }
        loaded.clear()
        queued.clear()
    }
}
