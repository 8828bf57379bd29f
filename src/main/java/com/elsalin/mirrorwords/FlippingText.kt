/*
 * Draws bitmap-font text centred at a stored position and fitted to a target width, and can
 * animate it rotating about the X axis, the Y axis, or both in turn, while fading it in. Callers
 * set text, call updateScale to refit and setPosition to fix the centre, then set fading or
 * flipping. draw advances both animations each frame and picks the rotation from its mode
 * argument: 0 static, 1 X axis, 2 Y axis, 3 sequence. The angle, the sequence step and one reused
 * Matrix4 carry over between frames.
 */
package com.elsalin.mirrorwords

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.utils.Align
import kotlin.math.min

class FlippingText(fontTexture: Texture, fontPng: String, scale: Float, targetWidth: Float, align: Int = Align.center) {
    inner class Point2D(var x: Float = 0f, var y: Float = 0f)

    private val font: BitmapFont
    private val layout: GlyphLayout = GlyphLayout()
    private val offset: Point2D = Point2D()
    /**
     * Kept apart from offset: static mode adds the two, while rotated modes draw at offset and put
     * position into the transform after the rotation.
     */
    private val position: Point2D = Point2D()
    private var screenWidth = 0
    private var screenHeight = 0
    private var scaleX: Float = 1f
    private var scaleY: Float = 1f
    private var maxScaleX: Float = 0f
    private var maxScaleY: Float = 0f
    private var targetWidth: Float = 0f
    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        font.setColor(r, g, b, a)
    }

    private val modeStatic: Int = 0
    private val modeFlipX: Int = 1
    private val modeFlipY: Int = 2
    private val modeSequence: Int = 3
    private var align: Int = 0

    fun dispose() {
        font.dispose()
    }

    fun setPosition(x: Float, y: Float) {
        // Measured at full scale, so the vertical offset does not depend on how far the current
        // text was shrunk. The font then goes back to the text's fitted scale.
        font.data.setScale(maxScaleX, maxScaleY)
        layout.setText(font, "0")  // any character will do
        font.data.setScale(scaleX, scaleY)

        offset.x = -targetWidth * .5f  //centering target text at this position
        offset.y = layout.height * .5f
        position.x = x
        position.y = y
    }

    var text: String = ""
    var fading: Boolean = false
    private var fadeTime: Float = 0f
    /**
     * Alpha follows fadeTime at 1.3 per second; at the end fadeTime returns to 0 and alpha is
     * forced to 1, so the next fade starts transparent again.
     */
    fun updateFade() {
        fadeTime += Gdx.graphics.deltaTime * 1.3f
        if (fadeTime >= 1f) {
            fadeTime = 0f
            fading = false
            font.setColor(font.color.r, font.color.g, font.color.b, 1f)
        } else
            font.setColor(font.color.r, font.color.g, font.color.b, fadeTime)
    }

    /**
     * Measures at the current scale and refits when wider than 101% of targetWidth, or, when below
     * full scale, narrower than 99%; the result is capped at full scale. E.g. target 400 and width
     * 480 at 1.08 give 0.9.
     */
    fun updateScale() {
        layout.setText(font, text)
        if (layout.width > targetWidth * 1.01f || (layout.width < targetWidth * .99f && scaleX < maxScaleY)) {
            scaleX *= targetWidth / layout.width
            scaleY *= targetWidth / layout.width
            scaleX = min(scaleX, maxScaleX)
            scaleY = min(scaleY, maxScaleY)
            font.data.setScale(scaleX, scaleY)
        }
    }

    var flipping: Boolean = false

    private var angle: Float = 180f
    fun setAngle(angle: Float) {
        this.angle = angle
    }

    private var flipStep: Int = 0
    private var transform: Matrix4
    /**
     * The angle falls 300 degrees per second, so a flip from 180 takes 0.6 s. Outside sequence
     * mode the flip stops at 0. In sequence mode, each time the angle reaches 0 it restarts at 180
     * and flipStep advances.
     */
    fun draw(batch: SpriteBatch, mode: Int) {
        if (fading) updateFade()

        if (flipping) {
            angle -= 300f * Gdx.graphics.deltaTime
            if (angle <= 0f) {
                angle = 0f
                if (mode != modeSequence)
                    flipping = false
                else {
                    angle = 180f
                    flipStep++
                }
            }
        }

        if (mode == modeStatic)
            font.draw(batch, text, position.x + offset.x, position.y + offset.y, targetWidth, align, false)
        else if (mode == modeFlipX) {
            batch.setTransformMatrix(transform.setToRotation(1f, 0f, 0f, angle).translate(position.x, position.y, 0f))
            font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
            // Returns the batch to identity so later sprites drawn with it are not rotated.
            batch.setTransformMatrix(transform.setToTranslation(0f, 0f, 0f))
        }
        else if (mode == modeFlipY) {
            batch.setTransformMatrix(transform.setToRotation(0f, 1f, 0f, angle).translate(position.x, position.y, 0f))
            font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
            batch.setTransformMatrix(transform.setToTranslation(0f, 0f, 0f))
        }
        else if (mode == modeSequence) {

            // Traced from step 0 with flipping set: step 0 turns both axes for one frame and moves
            // on. Step 1 holds X at 180 while Y turns to 0, and step 2 turns X to 0 with Y
            // upright. Step 3 draws upright once and resets the state. With flipping cleared, step
            // 0 stays put and draws both axes at the current angle.
            when(flipStep) {
                0 -> {
                    batch.setTransformMatrix(transform.setToRotation(1f, 0f, 0f, angle).rotate(0f, 1f, 0f, angle).translate(position.x, position.y, 0f))
                    font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
                    batch.setTransformMatrix(transform.setToTranslation(0f, 0f, 0f))

                    if (flipping)
                        flipStep++
                }
                1 -> {
                    batch.setTransformMatrix(transform.setToRotation(1f, 0f, 0f, 180f).rotate(0f, 1f, 0f, angle).translate(position.x, position.y, 0f))
                    font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
                    batch.setTransformMatrix(transform.setToTranslation(0f, 0f, 0f))
                }
                2 -> {
                    batch.setTransformMatrix(transform.setToRotation(1f, 0f, 0f, angle).rotate(0f, 1f, 0f, 0f).translate(position.x, position.y, 0f))
                    font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
                    batch.setTransformMatrix(transform.setToTranslation(0f, 0f, 0f))
                }
                3 -> {
                    flipping = false
                    flipStep = 0
                    angle = 0f
                    // transform still holds the identity set at the end of step 2's draw, so this
                    // is a plain translation to position.
                    batch.setTransformMatrix(transform.translate(position.x, position.y, 0f))
                    font.draw(batch, text, offset.x, offset.y, targetWidth, align, false)
                    batch.setTransformMatrix(transform.setToTranslation(0f, 0f, 0f))
                }
            }
        }
    }

    init {
        font = BitmapFont(
            Gdx.files.internal("$fontPng.fnt"),
            TextureRegion(fontTexture), false
        )
        fontTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear)

        screenHeight = Gdx.graphics.height
        screenWidth = Gdx.graphics.width
        this.targetWidth = targetWidth

        // The initial scale grows with screen height and also caps later refits; e.g. height 1080
        // and scale 50 give 1.08.
        scaleX = screenHeight * scale * 2E-5f
        scaleY = scaleX
        maxScaleX = scaleY
        maxScaleY = maxScaleX
        font.data.setScale(scaleX)
        layout.setText(font, "0")
        this.align = align
        transform = Matrix4()
        angle = 180f
    }
}
