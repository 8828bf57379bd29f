// A stand-in for libGDX's AssetManager (also called gdx.a.e): it loads Textures and Sounds
// (gdx.b.b) from the app's assets when finishLoading b() is called; a missing file throws. The
// engine is not rebuilt.
package com.badlogic.gdx.assets

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture

class AssetManager {
    private val queued = LinkedHashMap<String, Pair<Class<*>, TextureLoader.TextureParameter?>>()
    private val loaded = HashMap<String, Any>()

    /** load */
    fun b(fileName: String?, type: Class<*>) = a(fileName, type, null)

    /** load with a parameter */
    fun a(fileName: String?, type: Class<*>, parameter: TextureLoader.TextureParameter?) {
        queued[requireNotNull(fileName) { "fileName cannot be null." }] = Pair(type, parameter)
    }

    /** finishLoading */
    fun b() {
        for ((fileName, queue) in queued) {
            if (fileName in loaded) continue
            val file = Gdx.files.internal(fileName)
            loaded[fileName] = when (queue.first) {
                Texture::class.java -> Texture(file).also { texture ->
                    queue.second?.let { texture.setFilter(it.minFilter, it.magFilter) }
                }
                com.badlogic.gdx.b.b::class.java -> com.badlogic.gdx.b.b(file)
                else -> throw IllegalArgumentException("No loader for type: ${queue.first.simpleName}")
            }
        }
        queued.clear()
    }

    /** get with its type */
    fun <T> a(fileName: String?, type: Class<T>): T = type.cast(get<T>(requireNotNull(fileName)))

    @Suppress("UNCHECKED_CAST")
    fun <T> get(fileName: String): T =
        (loaded[fileName] ?: throw RuntimeException("Asset not loaded: $fileName")) as T

    /** dispose: every loaded texture is disposed and the manager is emptied. */
    fun c() {
        for (asset in loaded.values) {
            if (asset is Texture) asset.c()
        }
        loaded.clear()
        queued.clear()
    }
}
