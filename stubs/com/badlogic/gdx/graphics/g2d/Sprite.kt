// A stand-in for libGDX's Sprite: a texture region with bounds, origin, rotation, scale and colour,
// drawn by handing itself to a batch. The engine is not rebuilt.
package com.badlogic.gdx.graphics.g2d

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture

class Sprite(val region: TextureRegion) {
    constructor(texture: Texture) : this(TextureRegion(texture))

    var x = 0f
        private set
    var y = 0f
        private set
    var width = region.regionWidth
        private set
    var height = region.regionHeight
        private set
    var originX = width * 0.5f
        private set
    var originY = height * 0.5f
        private set
    var rotation = 0f
        private set
    var scale = 1f
        private set
    val color = Color(1f, 1f, 1f, 1f)

    fun setBounds(x: Float, y: Float, width: Float, height: Float) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    fun setRotation(degrees: Float) {
        rotation = degrees
    }

    /**
     * This stub keeps one scale for both axes and has no per-axis form, unlike libGDX's Sprite,
     * whose setScale(scaleXY) sets separate scaleX and scaleY values.
     */
    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun setOrigin(originX: Float, originY: Float) {
        this.originX = originX
        this.originY = originY
    }

    fun setOriginCenter() = setOrigin(width * 0.5f, height * 0.5f)

    fun setAlpha(alpha: Float) {
        color.a = alpha
    }

    fun setColor(r: Float, g: Float, b: Float, a: Float) = color.set(r, g, b, a)

    val texture: Texture get() = region.texture

    fun draw(batch: Batch) = batch.drawSprite(this)
}
