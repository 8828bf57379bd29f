// A stand-in for libGDX's TextureLoader: only its TextureParameter, the filters the AssetManager
// stand-in sets on a loaded Texture. The engine is not rebuilt.
package com.badlogic.gdx.assets.loaders

import com.badlogic.gdx.graphics.Texture

class TextureLoader {
    class TextureParameter {
        var minFilter: Texture.TextureFilter? = null
        var magFilter: Texture.TextureFilter? = null
    }
}
