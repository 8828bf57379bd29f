/*
 * Draws a circular progress backdrop in libGDX from three textures: a full back image centred on a
 * point, and two half-width images whose left edge and rotation origin sit on that centre. The
 * constructor loads and places the sprites, draw layers them each frame according to an angle, and
 * dispose frees the textures, so draw must not be called after it.
 */
package com.elsalin.mirrorwords

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion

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
    tex = Texture(Gdx.files.internal("backs/circle/back.png"))
    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    backSprite = Sprite(TextureRegion(tex))

    // posBottom is used as the vertical centre, so with posBottom 300 and backHeight 200 the
    // sprite covers y 200 to 400.
    backSprite.setBounds(screenCenterX - backWidth * 0.5f,
        posBottom - backHeight * 0.5f,
        backWidth,
        backHeight)

    backSprite.setOriginCenter()

    // Create filler sprite
    tex = Texture(Gdx.files.internal("backs/circle/filler.png"))
    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    fillerSprite = Sprite(TextureRegion(tex))
    fillerSprite.setBounds(screenCenterX, posBottom - backHeight * 0.5f, backWidth * 0.5f, backHeight)
    // The origin is the middle of the left edge, which is the backdrop centre, so rotation swings
    // this half around the circle's middle.
    fillerSprite.setOrigin(0f, fillerSprite.height * 0.5f)

    // Create circle sprite
    tex = Texture(Gdx.files.internal("backs/circle/circle.png"))
    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

    circleSprite = Sprite(TextureRegion(tex))
    circleSprite.setBounds(screenCenterX, posBottom - backHeight * 0.5f, backWidth * 0.5f, backHeight)
    circleSprite.setOrigin(0f, circleSprite.height * 0.5f)
  }

  fun draw(batch: SpriteBatch,
                  degrees: Float) {
    backSprite.draw(batch)

    // Below 180, the filler is drawn over the circle half, turned clockwise by degrees. From 180
    // on, a second copy of the circle half is drawn turned clockwise by degrees minus 180; for
    // example, 270 gives -90.
    if (degrees < 180) {
      circleSprite.draw(batch)

      fillerSprite.setRotation(-degrees)
      fillerSprite.draw(batch)
    } else {
      circleSprite.draw(batch)

      circleSprite.setRotation(180f - degrees)
      circleSprite.draw(batch)

      // Reset so the first circle draw of the next frame is unrotated again.
      circleSprite.setRotation(0f)
    }
  }

  fun dispose() {
    backSprite.texture.dispose()
    fillerSprite.texture.dispose()
    circleSprite.texture.dispose()
  }
}
