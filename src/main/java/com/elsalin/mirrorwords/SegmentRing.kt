/*
 * Draws a ring of equal segments around a center point, cutting all of them from one texture. The
 * constructor builds three sprites with the same placement and different tints: neutral, correct
 * and wrong. draw first paints every slot in neutral. It then paints over the first list.size
 * slots in order, picking the tint from each Boolean and rotating the sprite into each slot before
 * drawing.
 */
package com.elsalin.mirrorwords

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import java.util.ArrayList

class SegmentRing(private val segmentCount: Int, fractionOfRadius: Float, sizeOfDiscardedRadius: Float, centerX: Float, centerY: Float) {
    private val angleStep: Float
    private lateinit var baseSprite: Sprite
    private lateinit var correctSprite: Sprite
    private lateinit var wrongSprite: Sprite

    init {
        angleStep = 360f / segmentCount
        val texture = Texture(Gdx.files.internal("piece.png"))
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

        run {
            // Only the texture band from v = 0 to fractionOfRadius is used, which matches the
            // sprite height of fractionOfRadius * sizeOfDiscardedRadius.
            val region = TextureRegion(texture, 0f, 0f, 1f, fractionOfRadius)
            baseSprite = Sprite(region)
            baseSprite.setBounds(centerX - sizeOfDiscardedRadius * 0.25f, centerY + (1 - fractionOfRadius) * sizeOfDiscardedRadius, 5f * sizeOfDiscardedRadius / segmentCount, fractionOfRadius * sizeOfDiscardedRadius)
            // The origin's y offset works out to -(1 - fractionOfRadius) * sizeOfDiscardedRadius,
            // which puts the pivot exactly at centerY, below the sprite, so rotation swings the
            // sprite around the ring.
            baseSprite.setOrigin(baseSprite.width * 0.5f, baseSprite.height * (fractionOfRadius - 1) / fractionOfRadius)
            baseSprite.setColor(0.961f, 0.961f, 0.859f, 1f)
        }

        run {
            val region = TextureRegion(texture, 0f, 0f, 1f, fractionOfRadius)
            correctSprite = Sprite(region)
            correctSprite.setBounds(centerX - sizeOfDiscardedRadius * 0.25f, centerY + (1 - fractionOfRadius) * sizeOfDiscardedRadius, 5f * sizeOfDiscardedRadius / segmentCount, fractionOfRadius * sizeOfDiscardedRadius)
            // The origin reuses baseSprite's size, which holds because all three sprites share the
            // same bounds; so baseSprite must be set up before this block.
            correctSprite.setOrigin(baseSprite.width * 0.5f, baseSprite.height * (fractionOfRadius - 1) / fractionOfRadius)
            correctSprite.setColor(0.596f, 0.796f, 0f, 1f)
        }

        run {
            val region = TextureRegion(texture, 0f, 0f, 1f, fractionOfRadius)
            wrongSprite = Sprite(region)
            wrongSprite.setBounds(centerX - sizeOfDiscardedRadius * 0.25f, centerY + (1 - fractionOfRadius) * sizeOfDiscardedRadius, 5f * sizeOfDiscardedRadius / segmentCount, fractionOfRadius * sizeOfDiscardedRadius)
            wrongSprite.setOrigin(baseSprite.width * 0.5f, baseSprite.height * (fractionOfRadius - 1) / fractionOfRadius)
            wrongSprite.setColor(1f, 0.447f, 0f, 1f)
        }
    }

    fun draw(batch: SpriteBatch, list: ArrayList<Boolean>) {
        for (i in 1..segmentCount) {
            // Slot i sits at (0.5 - i) steps; with 8 segments the step is 45 degrees, slot 1 sits
            // at -22.5 degrees and slot 8 at -337.5, so the slots run clockwise.
            baseSprite.setRotation((0.5f - i) * angleStep)
            baseSprite.draw(batch)
        }
        if (list.size == 0)
            return
        for (i in 1..list.size) {
            if (list[i - 1]) {
                correctSprite.setRotation((0.5f - i) * angleStep)
                correctSprite.draw(batch)
            } else {
                wrongSprite.setRotation((0.5f - i) * angleStep)
                wrongSprite.draw(batch)
            }
        }
    }

    fun dispose() {
        baseSprite.texture.dispose()
        correctSprite.texture.dispose()
    }
}
