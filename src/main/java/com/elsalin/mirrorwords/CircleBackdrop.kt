package com.elsalin.mirrorwords

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Each sprite gets its own texture created here, so this object owns all three.
 */
class CircleBackdrop(screenCenterX: Float,
                     posBottom: Float,
                     backWidth: Float,
                     backHeight: Float) {

  private val backSprite: Sprite
  private val fillerSprite: Sprite
  private val circleSprite: Sprite

  init {
    var tex: Texture

    // Create back sprite
    tex = Texture(Gdx.files.b("backs/circle/back.png"))
    tex.a(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    backSprite = Sprite(TextureRegion(tex))

    backSprite.a(screenCenterX - backWidth * 0.5f,
        posBottom - backHeight * 0.5f,
        backWidth,
        backHeight)

    backSprite.a()

    // Create filler sprite
    tex = Texture(Gdx.files.b("backs/circle/filler.png"))
    tex.a(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    fillerSprite = Sprite(TextureRegion(tex))
    // The filler and the circle are half the back's width, with their left edge at the screen
    // centre.
    fillerSprite.a(screenCenterX, posBottom - backHeight * 0.5f, backWidth * 0.5f, backHeight)
    fillerSprite.d(0f, fillerSprite.f() * 0.5f)

    // Create circle sprite
    tex = Texture(Gdx.files.b("backs/circle/circle.png"))
    tex.a(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    circleSprite = Sprite(TextureRegion(tex))
    circleSprite.a(screenCenterX, posBottom - backHeight * 0.5f, backWidth * 0.5f, backHeight)
    circleSprite.d(0f, circleSprite.f() * 0.5f)
  }

  fun draw(batch: com.badlogic.gdx.graphics.g2d.k,
                  degrees: Float) {
    val batch = batch as Batch
    backSprite.a(batch)

    // Below 180 the filler gets -degrees. From 180 up, circleSprite is drawn a second time with
    // 180 - degrees, so 270 gives -90.
    if (degrees < 180) {
      circleSprite.a(batch)

      fillerSprite.b(-degrees)
      fillerSprite.a(batch)
    } else {
      circleSprite.a(batch)

      circleSprite.b(180f - degrees)
      circleSprite.a(batch)

      // The same circleSprite is drawn unchanged first on the next frame, so it is given 0 again
      // here.
      circleSprite.b(0f)
    }
  }

  fun dispose() {
    backSprite.k().c()
    fillerSprite.k().c()
    circleSprite.k().c()
  }
}
