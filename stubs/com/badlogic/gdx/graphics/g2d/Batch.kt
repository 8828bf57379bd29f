// A stand-in for libGDX's Batch: what a Sprite or a BitmapFont draws into. The engine is not
// rebuilt.
package com.badlogic.gdx.graphics.g2d

interface Batch {
    /** Keeps the sprite as it is now in the frame being recorded. */
    fun drawSprite(sprite: Sprite)

    /** Keeps the text with the font's current scale and colour in the frame being recorded. */
    fun drawText(font: BitmapFont, text: String, x: Float, y: Float, targetWidth: Float, align: Int, wrap: Boolean)
}
