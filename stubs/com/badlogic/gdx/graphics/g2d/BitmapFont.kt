// A stand-in for libGDX's BitmapFont: the .fnt asset is read as a TrueType font and measured with
// java.awt at BASE_SIZE pixels times the data's scale; drawing hands the text to the batch. The
// engine is not rebuilt.
package com.badlogic.gdx.graphics.g2d

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import java.awt.Font
import java.awt.font.FontRenderContext
import kotlin.math.abs
import kotlin.math.max

class BitmapFont(val fontFile: FileHandle, val region: TextureRegion, val flip: Boolean) {
    val data = BitmapFontData()
    val color = Color(1f, 1f, 1f, 1f)
    private val face: Font = faceOf(fontFile)
    private val capHeight = face.createGlyphVector(renderContext, "H").visualBounds.height.toFloat()
    private val lineHeight = face.getLineMetrics("H", renderContext).height

    fun setColor(r: Float, g: Float, b: Float, a: Float) = color.set(r, g, b, a)

    fun draw(batch: Batch, text: String, x: Float, y: Float, targetWidth: Float, halign: Int, wrap: Boolean) =
        batch.drawText(this, text, x, y, targetWidth, halign, wrap)

    fun dispose() {}

    /** Width in pixels of the widest line at the current scale. */
    fun textWidth(text: String): Float {
        var widest = 0f
        for (line in text.split("\n")) {
            widest = max(widest, face.getStringBounds(line, renderContext).width.toFloat())
        }
        return widest * abs(data.scaleX)
    }

    /**
     * Height in pixels at the current scale: the height of a capital for the first line and one
     * line height for each further line.
     */
    fun textHeight(text: String): Float {
        val lines = text.count { it == '\n' }
        return (capHeight + lines * lineHeight) * abs(data.scaleY)
    }

    class BitmapFontData {
        var scaleX = 1f
            private set
        var scaleY = 1f
            private set

        fun setScale(scaleX: Float, scaleY: Float) {
            this.scaleX = scaleX
            this.scaleY = scaleY
        }

        fun setScale(scale: Float) = setScale(scale, scale)
    }

    companion object {
        /** The font's size in pixels at scale 1. */
        const val BASE_SIZE = 64f

        private val renderContext = FontRenderContext(null, true, true)
        private val faces = HashMap<String, Font>()

        private fun faceOf(file: FileHandle): Font = synchronized(faces) {
            faces.getOrPut(file.path) {
                file.read().use { Font.createFont(Font.TRUETYPE_FONT, it) }.deriveFont(BASE_SIZE)
            }
        }
    }
}
