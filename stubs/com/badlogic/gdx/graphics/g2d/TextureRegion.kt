// A stand-in for libGDX's TextureRegion: a texture and the part of it (u, v to u2, v2) in use. The
// engine is not rebuilt.
package com.badlogic.gdx.graphics.g2d

import com.badlogic.gdx.graphics.Texture

class TextureRegion(val texture: Texture, val u: Float, val v: Float, val u2: Float, val v2: Float) {
    constructor(texture: Texture) : this(texture, 0f, 0f, 1f, 1f)

    /** Pixel width of the region. */
    val regionWidth: Float get() = texture.width * (u2 - u)

    /** Pixel height of the region. */
    val regionHeight: Float get() = texture.height * (v2 - v)
}
