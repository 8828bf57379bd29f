/*
 * Gives a libGDX sprite a short press effect and its own touch rectangle. isTouched tests a point
 * against the rectangle and, on a hit, rearms the effect. The next draw calls then shrink the
 * sprite to pressScale and restore full scale once more than 60 ms have passed.
 */
package com.elsalin.mirrorwords

import android.os.SystemClock
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Rectangle

class FadeSprite(
    am: AssetManager,
    texturePath: String? = null,
    posLeft: Float,
    posBottom: Float,
    renderWidth: Float,
    renderHeight: Float,
    pressScale: Float = .7f,
    texture: Texture? = null
) {

    private val pressScale: Float
    private val sprite: Sprite
    private var bounds: Rectangle

    private var step = 0
    private var visible = false
    private var startTime: Long = 0
    private var screenHeight: Float = Gdx.graphics.height.toFloat()

  init {
    this.pressScale = pressScale

    // Without a texture, the path is loaded synchronously, since finishLoading blocks until the
    // asset is ready.
    sprite = if (texture == null) {
      am.load(texturePath, Texture::class.java)
      am.finishLoading()

      val tex = am.get(texturePath, Texture::class.java)
      tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

      Sprite(tex)
    } else
      Sprite(texture)

    sprite.setBounds(posLeft - renderWidth * 0.5f,
        posBottom - renderHeight * 0.5f,
        renderWidth,
        renderHeight)

    sprite.setOrigin(sprite.width * 0.5f, sprite.height * 0.5f)

    // Bounds use y-down coordinates to match touch input: with screen height 1000, sprite y 100
    // and height 50, the rectangle starts at y 850.
    bounds = Rectangle(sprite.x, screenHeight - sprite.y - sprite.height, sprite.width, sprite.height)
  }

  private fun advanceFade() {
    // Step 0 records the start time and moves to step 1. After more than 60 ms of uptime, step 1
    // moves to step 2 and clears visible. Step 2 stays until isTouched() hits again.
    if (step == 0) {
      // Scale changes only the drawn size; bounds keep the unscaled width and height.
      sprite.setScale(pressScale)
      startTime = SystemClock.uptimeMillis()
      step++
    } else if (step == 1 && SystemClock.uptimeMillis() > startTime + 60) {
      sprite.setScale(1f)
      visible = false
      step++
    }
  }

  fun draw(batch: SpriteBatch,
           alpha: Float? = null) {
    advanceFade()

    // A given alpha stays on the sprite for later draws that pass null.
    if (alpha != null)
      sprite.setAlpha(alpha)

    sprite.draw(batch)
  }

  fun setColor(r: Float,
                g: Float,
                b: Float,
                a: Float) {
    sprite.setColor(r, g, b, a)
  }

  /**
   * Unlike the constructor, which centres the sprite on the given point, this places its
   * bottom-left corner there. Padding grows the hit area only, and padTop is subtracted from the
   * rectangle's y because y runs downward.
   */
  fun updateBounds(posLeft: Float,
                   posBottom: Float,
                   padLeft: Float,
                   padBottom: Float,
                   padRight: Float,
                   padTop: Float) {
    sprite.setPosition(posLeft, posBottom)
    bounds = Rectangle(sprite.x - padLeft,
        screenHeight - sprite.y - sprite.height - padTop,
        sprite.width + padLeft + padRight,
        sprite.height + padTop + padBottom)
  }

  fun isTouched(x: Int, y: Int): Boolean {
    visible = bounds.contains(x.toFloat(), y.toFloat())
    if (visible)
      step = 0

    return visible
  }
}
