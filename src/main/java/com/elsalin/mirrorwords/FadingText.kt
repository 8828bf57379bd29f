/*
 * Draws one line of bitmap-font text inside a fixed target width, refitting its scale to the text
 * and mirroring it on either axis with a fade-in. The constructor's scale, based on screen height,
 * is also the cap for shrinkToFit and adjustScale. setPosition and moveTo turn a centre point into
 * the draw origin, and each flip restarts an alpha animation that draw advances one frame at a
 * time.
 */
package com.elsalin.mirrorwords

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Align
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign

class FadingText(fontTexture: Texture, fontFnt: String, scale: Float, targetWidth: Float, align: Int = Align.center) {
    inner class Point2D(var x: Float = 0f, var y: Float = 0f)

    private val font: BitmapFont
    private val layout: GlyphLayout = GlyphLayout()
    private val offset: Point2D = Point2D()
    private var screenHeight = 0f
    private var scaleX: Float = 1f
    private var scaleY: Float = 1f
    private var maxScaleX: Float = 0f
    private var maxScaleY: Float = 0f
    private var targetWidth: Float = 0f
    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        font.setColor(r, g, b, a)
    }

    private var animTime = 0f
    private var animating = false

    private var align: Int = 0

    fun setAlpha(a: Float) {
        font.setColor(font.color.r, font.color.g, font.color.b, a)
    }

    /**
     * Uses the height of whatever the layout last measured (the constructor's "0", moveTo's
     * measurement, or the text as last measured by shrinkToFit or adjustScale), so the vertical
     * centring can change with them.
     */
    fun setPosition(x: Float, y: Float) {
        offset.x = x - targetWidth * 0.5f
        offset.y = y + layout.height * 0.5f
    }

    /**
     * Side 0 draws upright and leaves the font at full scale until the next fit; sides 1, 2 and 3
     * mirror vertically, horizontally or both. Those sides measure the text at full scale, then
     * the flip writes the fitted scaleX and scaleY back with new signs. Any other side value only
     * resets the font scale and leaves the offset unchanged.
     */
    fun moveTo(x: Float, y: Float, side: Int = 0) {
        if (side == 0) {
            font.data.setScale(maxScaleX, maxScaleY)
            layout.setText(font, "0")  // any character will do

            offset.x = x - targetWidth * 0.5f
            offset.y = y + layout.height * 0.5f
        } else {
            font.data.setScale(maxScaleX, maxScaleY)
            layout.setText(font, text)

            when (side) {
                1 -> {
                    offset.y = y - layout.height * 0.5f
                    offset.x = x - targetWidth * 0.5f
                    flipY()
                }
                // Mirrored sides move the anchor by the text's own size, since a negative scale
                // draws glyphs on the other side of the origin.
                2 -> {
                    offset.y = y + layout.height * 0.6f
                    offset.x = x - (targetWidth - layout.width) * 0.5f
                    flipX()
                }
                3 -> {
                    offset.y = y - layout.height * 0.5f
                    offset.x = x - (targetWidth - layout.width) * 0.5f
                    flipXY()
                }
            }
        }
    }

    var text: String = ""

    fun drawText(batch: SpriteBatch, text: String) {
        font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
    }

    fun draw(batch: SpriteBatch) {
        if (animating)
            updateAnimation()

        font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
    }

    /**
     * Only shrinks. Above 101% of targetWidth the scale is multiplied by target/width, keeps its
     * sign and is capped at full scale, e.g. target 500 and width 600 at 1.08 give 0.9. Below 99%
     * it returns to full scale, which can be too wide until the next call; inside the 1% band
     * nothing changes.
     */
    fun shrinkToFit() {
        layout.setText(font, text)
        val tw = layout.width
        if (tw > targetWidth * 1.01f) {
            scaleX *= targetWidth / layout.width
            scaleY *= targetWidth / layout.width
            scaleX = sign(scaleX) * min(abs(scaleX), abs(maxScaleX))
            scaleY = sign(scaleY) * min(abs(scaleY), abs(maxScaleY))
            font.data.setScale(scaleX, scaleY)
        } else if (layout.width < targetWidth * .99f) {
            scaleX = sign(scaleX) * maxScaleX
            scaleY = sign(scaleY) * maxScaleY
            font.data.setScale(scaleX, scaleY)
        }
    }

    /**
     * Also grows: narrower text below full scale is scaled up, e.g. width 400 at 0.9 for target
     * 500 gives 1.125, capped to 1.08. Text inside the 1% band jumps to full scale if it is not
     * already there.
     */
    fun adjustScale() {
        layout.setText(font, text)
        if (layout.width > targetWidth * 1.01f || (layout.width < targetWidth * .99f && abs(scaleX) < maxScaleY)) {
            scaleX *= targetWidth / layout.width
            scaleY *= targetWidth / layout.width
            scaleX = sign(scaleX) * min(abs(scaleX), abs(maxScaleX))
            scaleY = sign(scaleY) * min(abs(scaleY), abs(maxScaleY))
            font.data.setScale(scaleX, scaleY)
        } else if (abs(scaleX) != abs(maxScaleX)) {
            scaleX = sign(scaleX) * maxScaleX
            scaleY = sign(scaleY) * maxScaleY
            font.data.setScale(scaleX, scaleY)
        }
    }

    private fun flipY() {
        animating = true
        animTime = 0f
        // Using -abs keeps a repeated flip flipped instead of toggling it back. The other axis is
        // set upright, so an earlier flip of it does not carry over (flipX does the same).
        scaleX = abs(scaleX)
        scaleY = -abs(scaleY)
        font.data.setScale(scaleX, scaleY)
    }

    private fun flipX() {
        animating = true
        animTime = 0f
        scaleX = -abs(scaleX)
        scaleY = abs(scaleY)
        font.data.setScale(scaleX, scaleY)
    }

    private fun flipXY() {
        animating = true
        animTime = 0f
        scaleX = -abs(scaleX)
        scaleY = -abs(scaleY)
        font.data.setScale(scaleX, scaleY)
    }

    /**
     * animTime is the alpha itself, rising 1.3 per second, so a fade-in lasts about 0.77 s before
     * it clamps at 1 and stops.
     */
    private fun updateAnimation() {
        animTime += Gdx.graphics.deltaTime * 1.3f
        if (animTime >= 1f) {
            animTime = 1f
            animating = false
        }
        font.setColor(font.color.r, font.color.g, font.color.b, animTime)
    }
    fun dispose() {
        font.dispose()
    }

    init {
        font = BitmapFont(
            Gdx.files.internal(fontFnt),
            TextureRegion(fontTexture), false
        )
        fontTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear)

        screenHeight = Gdx.graphics.height.toFloat()
        this.targetWidth = targetWidth

        // Same formula as FlippingText: screen height × scale × 2E-5, which is also the cap for
        // later fitting.
        scaleX = scale * screenHeight * 2E-5f
        scaleY = scaleX
        maxScaleX = scaleY
        maxScaleY = maxScaleX
        font.data.setScale(scaleX)
        // Gives the layout a height before any text is set, so setPosition can be called straight
        // after construction.
        layout.setText(font, "0")  // we don't need more than one character
        this.align = align
    }


}
