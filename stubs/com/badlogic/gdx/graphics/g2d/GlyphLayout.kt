// A stand-in for libGDX's GlyphLayout: setText measures the text with the font's file at the font's
// current scale (see BitmapFont). The engine is not rebuilt.
package com.badlogic.gdx.graphics.g2d

class GlyphLayout {
    var width = 0f
        private set
    var height = 0f
        private set

    fun setText(font: BitmapFont, text: CharSequence) {
        width = font.textWidth(text.toString())
        height = font.textHeight(text.toString())
    }
}
