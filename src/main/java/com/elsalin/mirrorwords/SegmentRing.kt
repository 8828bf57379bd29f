package com.elsalin.mirrorwords

import com.badlogic.gdx.g
import com.badlogic.gdx.graphics.g2d.a_2
import com.badlogic.gdx.graphics.g2d.j
import com.badlogic.gdx.graphics.g2d.k
import com.badlogic.gdx.graphics.m
import java.util.ArrayList

/**
 * angleStep splits a full 360 degrees evenly; 8 segments give 45 degrees each.
 */
class SegmentRing(private val segmentCount: Int, fractionOfRadius: Float, sizeOfDiscardedRadius: Float, centerX: Float, centerY: Float) {
    private val angleStep: Float
    private lateinit var baseSprite: j
    private lateinit var correctSprite: j
    private lateinit var wrongSprite: j

    init {
        angleStep = 360f / segmentCount
        val texture = m(g.e.b("piece.png"))
        texture.a(m.a_2.Linear, m.a_2.Linear)

        run {
            val region = com.badlogic.gdx.graphics.g2d.m(texture, 0f, 0f, 1f, fractionOfRadius)
            baseSprite = j(region)
            baseSprite.a(centerX - sizeOfDiscardedRadius * 0.25f, centerY + (1 - fractionOfRadius) * sizeOfDiscardedRadius, 5f * sizeOfDiscardedRadius / segmentCount, fractionOfRadius * sizeOfDiscardedRadius)
            // The second value equals -(1 - fractionOfRadius) * sizeOfDiscardedRadius: fraction
            // 0.4 and size 100 give height 40 and -60.
            baseSprite.d(baseSprite.e() * 0.5f, baseSprite.f() * (fractionOfRadius - 1) / fractionOfRadius)
            baseSprite.b(0.961f, 0.961f, 0.859f, 1f)
        }

        run {
            val region = com.badlogic.gdx.graphics.g2d.m(texture, 0f, 0f, 1f, fractionOfRadius)
            correctSprite = j(region)
            correctSprite.a(centerX - sizeOfDiscardedRadius * 0.25f, centerY + (1 - fractionOfRadius) * sizeOfDiscardedRadius, 5f * sizeOfDiscardedRadius / segmentCount, fractionOfRadius * sizeOfDiscardedRadius)
            // All three sprites get identical bounds, so baseSprite's sizes serve here too.
            correctSprite.d(baseSprite.e() * 0.5f, baseSprite.f() * (fractionOfRadius - 1) / fractionOfRadius)
            correctSprite.b(0.596f, 0.796f, 0f, 1f)
        }

        run {
            val region = com.badlogic.gdx.graphics.g2d.m(texture, 0f, 0f, 1f, fractionOfRadius)
            wrongSprite = j(region)
            wrongSprite.a(centerX - sizeOfDiscardedRadius * 0.25f, centerY + (1 - fractionOfRadius) * sizeOfDiscardedRadius, 5f * sizeOfDiscardedRadius / segmentCount, fractionOfRadius * sizeOfDiscardedRadius)
            wrongSprite.d(baseSprite.e() * 0.5f, baseSprite.f() * (fractionOfRadius - 1) / fractionOfRadius)
            wrongSprite.b(1f, 0.447f, 0f, 1f)
        }
    }

    fun draw(batch: k, list: ArrayList<Boolean>) {
        for (i in 1..segmentCount) {
            // With 8 segments, i = 1 gives -22.5 and i = 2 gives -67.5, half a step off each
            // multiple.
            baseSprite.b((0.5f - i) * angleStep)
            baseSprite.a(batch as a_2)
        }
        if (list.size == 0)
            return
        // Drawn after the base pass; entry i - 1 picks correctSprite or wrongSprite for position
        // i.
        for (i in 1..list.size) {
            if (list[i - 1]) {
                correctSprite.b((0.5f - i) * angleStep)
                correctSprite.a(batch as a_2)
            } else {
                wrongSprite.b((0.5f - i) * angleStep)
                wrongSprite.a(batch as a_2)
            }
        }
    }

    fun dispose() {
        baseSprite.k().c()
        correctSprite.k().c()
    }
}
