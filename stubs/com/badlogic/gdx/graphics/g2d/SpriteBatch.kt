// A stand-in for libGDX's SpriteBatch: nothing is rendered; between begin and end it records what
// is drawn (each sprite's texture path, rectangle and colour, each text with its position), and the
// last finished frame can be read from SpriteBatch.lastFrame. The engine is not rebuilt.
package com.badlogic.gdx.graphics.g2d

import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.utils.Align
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class SpriteBatch : Batch {
    val transform = Matrix4()
    var drawing = false
        private set
    private var sprites = ArrayList<SpriteDraw>()
    private var texts = ArrayList<TextDraw>()
    private var order = 0

    /** Frames are recorded in world pixels, so the projection is not kept. */
    fun setProjectionMatrix(projection: Matrix4) {}

    fun begin() {
        check(!drawing) { "SpriteBatch.end must be called before begin." }
        drawing = true
        sprites = ArrayList()
        texts = ArrayList()
        order = 0
    }

    fun setTransformMatrix(transform: Matrix4) {
        this.transform.set(transform)
    }

    /** The frame drawn since begin becomes SpriteBatch.lastFrame. */
    fun end() {
        check(drawing) { "SpriteBatch.begin must be called before end." }
        drawing = false
        lastFrame = Frame(sprites, texts)
    }

    fun dispose() {}

    override fun drawSprite(sprite: Sprite) {
        check(drawing) { "SpriteBatch.begin must be called before draw." }
        sprites.add(
            SpriteDraw(
                order++, sprite.texture.path,
                transform.mapX(sprite.x, sprite.y), transform.mapY(sprite.x, sprite.y),
                sprite.width, sprite.height, sprite.originX, sprite.originY, sprite.rotation, sprite.scale,
                sprite.color.r, sprite.color.g, sprite.color.b, sprite.color.a
            )
        )
    }

    override fun drawText(font: BitmapFont, text: String, x: Float, y: Float, targetWidth: Float, align: Int, wrap: Boolean) {
        check(drawing) { "SpriteBatch.begin must be called before draw." }
        val width = font.textWidth(text)
        val height = font.textHeight(text)
        // The text box in the font's own coordinates: centred in targetWidth for Align.center,
        // from x otherwise, going down from y (up when the font is flipped by a negative scale).
        val left = if (align == Align.center) x + (targetWidth - width) * 0.5f else x
        val right = left + width * sign(font.data.scaleX)
        val bottom = y - height * sign(font.data.scaleY)
        val xs = floatArrayOf(transform.mapX(left, y), transform.mapX(right, bottom))
        val ys = floatArrayOf(transform.mapY(left, y), transform.mapY(right, bottom))
        texts.add(
            TextDraw(
                order++, text, font.fontFile.path, transform.mapX(x, y), transform.mapY(x, y), targetWidth, align,
                font.data.scaleX * transform.values[0], font.data.scaleY * transform.values[5],
                min(xs[0], xs[1]), min(ys[0], ys[1]), max(xs[0], xs[1]), max(ys[0], ys[1]),
                font.color.r, font.color.g, font.color.b, font.color.a
            )
        )
    }

    /**
     * A sprite as drawn: x and y are its lower-left corner in world pixels (y up, the camera
     * showing the screen), with the rotation and scale about the origin (relative to x, y) kept
     * apart. order is its place among all things drawn in the frame.
     */
    class SpriteDraw(
        val order: Int,
        val texturePath: String,
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
        val originX: Float,
        val originY: Float,
        val rotation: Float,
        val scale: Float,
        val r: Float,
        val g: Float,
        val b: Float,
        val a: Float
    ) {
        val centerX: Float get() = x + width * 0.5f
        val centerY: Float get() = y + height * 0.5f
        override fun toString() = "sprite $texturePath at ($x, $y) size ${width}x$height rot $rotation rgba($r, $g, $b, $a)"
    }

    /**
     * A text as drawn: x and y are the point it was drawn at (the top of the text box), in world
     * pixels (y up). left, bottom, right and top bound the text itself, measured at the font's
     * scale and aligned in targetWidth. scaleX and scaleY are the font's scale times the batch
     * transform's, so a text turned by FlippingText shows a shrunk or negative scale.
     */
    class TextDraw(
        val order: Int,
        val text: String,
        val fontPath: String,
        val x: Float,
        val y: Float,
        val targetWidth: Float,
        val align: Int,
        val scaleX: Float,
        val scaleY: Float,
        val left: Float,
        val bottom: Float,
        val right: Float,
        val top: Float,
        val r: Float,
        val g: Float,
        val b: Float,
        val a: Float
    ) {
        val centerX: Float get() = (left + right) * 0.5f
        val centerY: Float get() = (bottom + top) * 0.5f
        override fun toString() = "text \"$text\" at ($left, $bottom)-($right, $top) scale ($scaleX, $scaleY) rgba($r, $g, $b, $a)"
    }

    /** One finished frame: the sprites and texts in the order drawn. */
    class Frame(val sprites: List<SpriteDraw>, val texts: List<TextDraw>) {
        /** The sprites drawn with the texture at this asset path. */
        fun sprites(texturePath: String): List<SpriteDraw> = sprites.filter { it.texturePath == texturePath }

        override fun toString() = (sprites + texts).sortedBy { if (it is SpriteDraw) it.order else (it as TextDraw).order }.joinToString("\n")
    }

    companion object {
        /** The last frame any batch finished, or null before the first. */
        @JvmStatic
        var lastFrame: Frame? = null
    }
}
