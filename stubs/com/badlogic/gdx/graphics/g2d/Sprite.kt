// A stand-in for libGDX's Sprite (also called g2d.j): a texture region with bounds, origin,
// rotation, scale and colour, drawn by handing itself to a batch. The engine is not rebuilt.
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

    /** setBounds */
    fun a(x: Float, y: Float, width: Float, height: Float) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    /** setPosition */
    fun b(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    /** setRotation */
    fun b(degrees: Float) {
        rotation = degrees
    }

    /** setScale */
    fun c(scale: Float) {
        this.scale = scale
    }

    /** setOrigin */
    fun d(originX: Float, originY: Float) {
        this.originX = originX
        this.originY = originY
    }

    /** setOriginCenter */
    fun a() = d(width * 0.5f, height * 0.5f)

    /** setAlpha */
    fun a(alpha: Float) {
        color.a = alpha
    }

    /** setColor */
    fun b(r: Float, g: Float, b: Float, a: Float) = color.set(r, g, b, a)

    /** getX */
    fun c(): Float = x

    /** getY */
    fun d(): Float = y

    /** getWidth */
    fun e(): Float = width

    /** getHeight */
    fun f(): Float = height

    /** getTexture */
    fun k(): Texture = region.texture

    fun draw(batch: Batch) = batch.drawSprite(this)

    /** draw under its short name. */
    fun a(batch: Batch) = draw(batch)
}

typealias j = Sprite
