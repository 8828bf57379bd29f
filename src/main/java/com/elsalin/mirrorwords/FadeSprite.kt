package com.elsalin.mirrorwords

import android.os.SystemClock
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.i

/**
 * posLeft and posBottom are the sprite's centre, and half the render size is subtracted from them.
 * With no texture given, texturePath is used with am.
 */
class FadeSprite(
    am: AssetManager,
    texturePath: String? = null,
    posLeft: Float,
    posBottom: Float,
    renderWidth: Float,
    renderHeight: Float,
    fadeDuration: Float = .7f,
    texture: Texture? = null
) {

    private val fadeDuration: Float
    private val sprite: Sprite
    private var bounds: i

    private var step = 0
    private var visible = false
    private var startTime: Long = 0
    private var elapsed: Float = Gdx.graphics.c().toFloat()

  init {
    this.fadeDuration = fadeDuration

    sprite = if (texture == null) {
      am.b(texturePath, Texture::class.java)
      am.b()

      val tex = am.a(texturePath, Texture::class.java)
      tex.a(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

      Sprite(tex)
    } else
      Sprite(texture)

    sprite.a(posLeft - renderWidth * 0.5f,
        posBottom - renderHeight * 0.5f,
        renderWidth,
        renderHeight)

    sprite.d(sprite.e() * 0.5f, sprite.f() * 0.5f)

    bounds = i(sprite.c(), elapsed - sprite.d() - sprite.f(), sprite.e(), sprite.f())
  }

  private fun advanceFade() {
    // Step 0 records the start time and moves to step 1. After more than 60 ms of uptime, step 1
    // moves to step 2 and clears visible. Step 2 stays until isTouched() hits again.
    if (step == 0) {
      sprite.c(fadeDuration)
      startTime = SystemClock.uptimeMillis()
      step++
    } else if (step == 1 && SystemClock.uptimeMillis() > startTime + 60) {
      sprite.c(1f)
      visible = false
      step++
    }
  }

  fun draw(batch: com.badlogic.gdx.graphics.g2d.k,
           alpha: Float? = null) {
    advanceFade()

    if (alpha != null)
      sprite.a(alpha)

    sprite.a(batch as Batch)
  }

  fun setColor(posLeft: Float,
                posBottom: Float,
                renderWidth: Float,
                renderHeight: Float) {
    sprite.b(posLeft, posBottom, renderWidth, renderHeight)
  }

  fun updateBounds(posLeft: Float,
                   posBottom: Float,
                   padLeft: Float,
                   padBottom: Float,
                   padRight: Float,
                   padTop: Float) {
    sprite.b(posLeft, posBottom)
    // Pads enlarge the hit area: width grows by padLeft + padRight, height by padTop + padBottom.
    bounds = i(sprite.c() - padLeft,
        elapsed - sprite.d() - sprite.f() - padTop,
        sprite.e() + padLeft + padRight,
        sprite.f() + padTop + padBottom)
  }

  /**
   * This has side effects. A hit resets step to 0, restarting the sequence on the next draw().
   */
  fun isTouched(x: Int, y: Int): Boolean {
    visible = bounds.a(x.toFloat(), y.toFloat())
    if (visible)
      step = 0

    return visible
  }
}
