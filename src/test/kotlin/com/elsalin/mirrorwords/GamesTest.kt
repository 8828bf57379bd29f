/*
 * Plays ModeStory and ModeEndless through their Android View with touch events, and reads what
 * they draw from SpriteBatch.lastFrame: sprites by texture path, texts by font path, colour and
 * position. A round starts when the central back sprite is tapped; answer waits for the flipped
 * word, and type presses its letters on the keys in the lower part of the screen. comments
 * collects the bonus-font texts shown over a stretch of time. The tests then check which page the
 * game starts and the counts it stores in Settings. All waiting is settle on the fake clock, so
 * game timers run only as far as the test moves them.
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamesTest {
    /** Plays a game through its View, reading what it shows from the batch's last frame. */
    private class Game(type: Class<out Activity>) {
        /**
         * setup() and the settle in init let the first frames draw, so lastFrame is set before any
         * lookup.
         */
        val activity: Activity = Robolectric.buildActivity(type).setup().get()
        private val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        private val height get() = Gdx.graphics.height.toFloat()
        val frame get() = SpriteBatch.lastFrame!!

        init { settle(100) }

        fun tap(x: Float, worldY: Float) {
            val t = SystemClock.uptimeMillis()
            // Frame y grows upward and touch y grows downward, so the touch goes at height -
            // worldY; with a height of 800, a sprite centred at world y 200 is touched at 600.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, height - worldY, 0))
            settle(50)
        }

        /**
         * Taps the first sprite drawn with that texture; fails if none is drawn.
         */
        fun tap(sprite: String) = frame.sprites(sprite).first().let { tap(it.centerX, it.centerY) }

        /**
         * Keys are single-letter texts below 30% of the height, which keeps the word higher up
         * from matching.
         */
        fun type(letter: Char) = frame.texts.first { it.text == "$letter" && it.y < 0.3f * height }.let { tap(it.centerX, it.centerY) }

        /**
         * The first non-empty main-font text within 5% of the height of the given fraction, or an
         * empty string; 0.46 holds the word to type and 0.54 the letters typed so far.
         */
        fun shown(y: Float) = frame.texts.filter { it.fontPath == "font/font.fnt" && Math.abs(it.y - y * height) < 0.05f * height }
                .map { it.text }.firstOrNull { it.isNotEmpty() } ?: ""

        /** Waits for the flipped word, then types it, or types a wrong one. */
        fun answer(right: Boolean) {
            settle(3000)
            val word = shown(0.46f)
            // A wrong answer has as many letters, each replaced by z, or by q where the letter is
            // z, so every letter misses.
            for (c in word) type(if (right) c else if (c == 'z') 'q' else 'z')
        }

        /** The comments shown over the next ms. */
        fun comments(ms: Long) = (0 until ms / 50).flatMap {
            settle(50)
            frame.texts.filter { it.fontPath == "font/bonusfont.fnt" && it.text.isNotEmpty() }
        }

        fun started() = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()

        /** Answers wrong, continuing after each, until the game opens another page. */
        fun failUntilAPageOpens() {
            // At most 12 rounds, stopping as soon as any page has been started.
            repeat(12) {
                if (started() != null) return
                if (frame.sprites("backs/continue_arrow.png").isNotEmpty()) tap("backs/continue_arrow.png")
                answer(right = false)
                settle(3000)
            }
        }
    }

    @Test
    fun storyLevelPlayedToItsGoalOpensTheSummaryWithTheCounts() {
        val settings = freshSettings()
        val game = Game(ModeStory::class.java)
        game.tap("backs/back_central.png")
        game.answer(right = true)
        // The first rating comment ending in "timing" is expected mostly green.
        val rating = game.comments(1500).first { it.text.endsWith("timing!!") || it.text.endsWith("timing!") || it.text.endsWith("timing") }
        assertTrue(rating.g > 0.5f && rating.r < 0.1f && rating.b < 0.1f)
        assertTrue(game.frame.sprites.any { it.texturePath.startsWith("emojis/") && it.texturePath != "emojis/emojibar.png" })
        // Nine more right answers make ten, the round's length.
        repeat(9) { settle(1000); game.answer(right = true) }
        settle(3000)
        assertEquals(PointsPageStory::class.java.name, game.started()!!.component!!.className)
        with(settings) {
            // Each of the ten right answers lands in one of the four quality counters, and none is
            // counted wrong.
            assertEquals(10, wowSound.value + excellentSound.value + neutralSound.value + snailSound.value)
            assertEquals(0, wrongSound.value)
        }
    }

    @Test
    fun storyWrongWordTimeoutBackspaceAndSoundToggle() {
        val settings = freshSettings()
        val game = Game(ModeStory::class.java)
        game.tap("backs/back_central.png")
        game.answer(right = false)
        assertTrue(game.comments(3000).any { it.text == "Ehmm... No!" })
        // The continue arrow resumes play after the wrong answer.
        game.tap("backs/continue_arrow.png")
        settle(3000)
        game.type('q'); game.type('q')
        assertEquals("qq", game.shown(0.54f))
        game.tap("backs/backspace.png")
        assertEquals("q", game.shown(0.54f))
        // Leaving the half-typed word alone for 20 s brings the timeout comment.
        assertTrue(game.comments(20000).any { it.text == "Timeout!" })

        game.tap("backs/sound_on.png")
        assertFalse(settings.sound.value)
        assertTrue(game.frame.sprites("backs/sound_off.png").isNotEmpty())
        game.tap("backs/sound_off.png")
        assertTrue(settings.sound.value)
    }

    @Test
    fun storyGoalFailedOpensTheGoalPageAndBackTwiceLeaves() {
        val settings = freshSettings()
        // Level index 1 is set, and failing answers until a page opens must lead to the goal page
        // marked from "fail".
        settings.currentLevel.value = 1
        val game = Game(ModeStory::class.java)
        game.tap("backs/back_central.png")
        game.failUntilAPageOpens()
        val goal = game.started()!!
        assertEquals(ObjectivePageStory::class.java.name, goal.component!!.className)
        assertEquals("fail", goal.getStringExtra("from"))
        // The first back leaves the game open; the second, 500 ms later, closes it.
        game.activity.onBackPressed()
        assertFalse(game.activity.isFinishing)
        settle(500)
        game.activity.onBackPressed()
        assertTrue(game.activity.isFinishing)
    }

    @Test
    fun textsFlipOnOneAxisAndKeepTheirFittedScale() {
        // A running game brings up Gdx, which Gdx.files and the text objects below use.
        Game(ModeStory::class.java)
        val font = Texture(Gdx.files.internal("font/font.png"), true)
        val label = FadingText(font, "font/font.fnt", 32f, 50f).apply { text = "word" }
        // Two moves in a row, with 1 then 2 as the last argument, and the text is expected
        // mirrored on x only.
        label.moveTo(0f, 0f, 1)
        label.moveTo(0f, 0f, 2)
        val word = FlippingText(font, "font/font", 32f, 50f).apply { text = "a word shrunk to fit" }
        // updateScale shrinks the long text so its drawn width stays within the 50 given.
        word.updateScale()
        word.setPosition(0f, 0f)
        val batch = SpriteBatch()
        batch.begin(); label.draw(batch); word.draw(batch, 0); batch.end()
        // The destructuring relies on the draw order: label first, then word.
        val (flipped, fitted) = SpriteBatch.lastFrame!!.texts
        assertTrue(flipped.scaleX < 0f && flipped.scaleY > 0f)
        assertTrue(fitted.right - fitted.left < 50.5f)
    }

    @Test
    fun survivalGoesOnUntilTheFourthErrorThenStoresTheCounts() {
        val settings = freshSettings()
        val game = Game(ModeEndless::class.java)
        game.tap("backs/back_central.png")
        game.answer(right = true)
        // A pause after the right answer, then errors until the summary page opens.
        settle(2500)
        game.failUntilAPageOpens()
        assertEquals(PointsPageEndless::class.java.name, game.started()!!.component!!.className)
        with(settings) {
            // Survival ends at the fourth error, and the one right answer sits in exactly one
            // quality counter.
            assertEquals(4, crazyEffect.value)
            assertEquals(1, wowEffect.value + excellentEffect.value + neutralEffect.value + snailEffect.value)
        }
    }
}
