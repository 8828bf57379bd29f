// A stand-in for libGDX's TextureLoader (also called gdx.a.a.p): only its TextureParameter, the
// filters the AssetManager stand-in sets on a loaded Texture. The engine is not rebuilt.
package com.badlogic.gdx.assets.loaders

import com.badlogic.gdx.graphics.Texture

class TextureLoader {
    class TextureParameter {
        var minFilter: Texture.TextureFilter? = null
        var magFilter: Texture.TextureFilter? = null

        /** minFilter under its short name. */
        var f: Texture.TextureFilter? by this::minFilter

        /** magFilter under its short name. */
        var g: Texture.TextureFilter? by this::magFilter
    }

    companion object {
        /** TextureParameter under its short name p.b (a nested class can't be reached through a typealias). */
        fun b() = TextureParameter()
    }
}
