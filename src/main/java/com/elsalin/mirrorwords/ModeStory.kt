/*
 * Runs a timed word-typing game on a libGDX surface inside an Android activity: a word flips into
 * view and the player types it back on an on-screen keyboard before its time runs out. The
 * activity handles the back-button exit prompt and moves the typing timer's start point across
 * pauses. The inner GameScreen builds every sprite, label and sound in loadScreen, and render
 * advances a numbered stage on each frame. touchDown only records touches, and the current stage
 * reads them later. Scores collect in a ResultRules object, and when it reports completion or
 * failure the screen opens another activity and rebuilds itself on the next frame.
 */
package com.elsalin.mirrorwords

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random

class ModeStory : AndroidApplication() {

    /**
     * Wall-clock time of the last back press. A second press less than 2000 ms after it leaves the
     * activity.
     */
    private var lastBackTime: Long = 0
    private lateinit var exitToast: Toast
    private lateinit var context: Context
    /**
     * Settings store. It supplies the current level and the sound choice, and it receives the
     * scores, the sound toggle and the exit flag.
     */
    private lateinit var progress: Settings
    /**
     * Uptime at the last onPause, which onResume uses to measure how long the activity was paused.
     */
    private var pauseTime = 0L
    /**
     * Holds the uptime at which typing of the current word began, set in stage 2. The time left is
     * totalTime minus the uptime passed since then.
     */
    private var elapsedTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = AndroidApplicationConfiguration().apply { h = false }
        context = applicationContext
        progress = Settings.getInstance(this)

        // progress and context are assigned before this call because GameScreen reads both from
        // create onward. As an inner class, GameScreen also reads and writes elapsedTime and
        // pauseTime of this activity directly.
        initialize(GameScreen(), config)

        exitToast = Toast.makeText(
            applicationContext,
            "Press back again to exit",
            Toast.LENGTH_SHORT
        )
    }

    /**
     * The toast doubles as the confirmation prompt. With presses 1500 ms apart, the second one
     * exits. With presses 2500 ms apart, each press only shows the toast again, because
     * lastBackTime is updated on every press.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastBackTime < 2000) {
            exitToast.cancel()
            super.onBackPressed()
        } else {
            exitToast.show()
        }
        lastBackTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Shift the word timer start by the time spent paused
        elapsedTime += (SystemClock.uptimeMillis() - pauseTime)
    }

    override fun onPause() {
        super.onPause()

        // Uptime is used here and in the timer, so the pause length is measured on the same clock
        // that updateTimeLeft reads. Any value elapsedTime gets before stage 2 is overwritten
        // there.
        pauseTime = SystemClock.uptimeMillis()
    }

    /**
     * Runs one story session as a stage machine that render() moves along and draws on every frame.
     */
    inner class GameScreen : ApplicationAdapter(), InputProcessor {

        /**
         * Lower-left corner of each of the 26 letter keys, in keyValues order. Indices 0–9 are the
         * top row, 10–18 the middle row and 19–25 the bottom row.
         */
        private lateinit var kboardKeys: ArrayList<FloatArray>
        /**
         * Centres of the same keys, where their letters are drawn.
         */
        private lateinit var centerKeys: ArrayList<FloatArray>
        /**
         * Word pools by length band. nextWord removes each picked entry, so a word does not come
         * up again until its pool is reloaded from file.
         */
        private lateinit var shortWords: ArrayList<String>
        private lateinit var mediumWords: ArrayList<String>
        private lateinit var longWords: ArrayList<String>
        /**
         * Milliseconds remaining for the current word. Together with totalTime it drives both the
         * seconds label and the progress circle.
         */
        private var timeLeft = 0
        /**
         * Current step of updateStage. prevStage keeps the value from the last frame, so a stage
         * change can discard the pending touch.
         */
        private var stage = 0
        private var prevStage = 0
        private var isCorrect = false
        /**
         * Upward drift in pixels of the rating face and comment during stage 5. It grows by 0.15
         * of the screen height per second.
         */
        private var commentOffset = 0f
        private lateinit var correctSound: Sound
        private lateinit var wrongSound: Sound
        private lateinit var tickSound: Sound
        /**
         * Set once the warning tick has been started for this word, so the tick starts only once.
         * Stage 4 clears it.
         */
        private var tickPlaying = false
        private lateinit var camera: OrthographicCamera
        /**
         * Count of wrong or timed-out words in this session, incremented in stage 5.
         */
        private var nFails = 0
        /**
         * Last touch in screen pixels, recorded by touchDown. A Y of 0 means no touch is pending,
         * so a touch exactly on pixel row 0 is never acted on.
         */
        private var prevTouchPointX = 0
        private var prevTouchPointY = 0
        /**
         * True while the resources built by loadScreen exist. disposeAll frees them only when it
         * is set, so it never reaches lateinit fields before the first build.
         */
        private var showThings = false
        /**
         * Set by stages 8 and 9 so that the next render call rebuilds the whole screen.
         */
        private var restart = false
        private lateinit var assets: AssetManager
        private lateinit var progressSegmentRing: SegmentRing
        /**
         * One entry per finished word, true when correct, drawn as segments by
         * progressSegmentRing.
         */
        private lateinit var mSolutionIndicators: ArrayList<Boolean>
        /**
         * Shows the number of finished words, correctCount plus errorCount, in the ring at the top
         * right.
         */
        private lateinit var mPercentLabel: FadingText
        private lateinit var mFloatingNumber: FadingText
        /**
         * Used-time limits in ms for the wow, excellent and average ratings, set per word by
         * computeTimes. A used time at or above nDangerMax is rated snail.
         */
        private var nSafeMax = 0
        private var nWarningMax = 0
        private var nDangerMax = 0
        /**
         * Set when an exit was requested through progress.exitCommand. render then draws and
         * updates nothing.
         */
        private var finished = false
        /**
         * Selects the timeout comment instead of the wrong-answer comment for a failed word.
         */
        private var timedOut = false
        /**
         * Counts and rules for the current level. Its failsRule and isComplete decide where stages
         * 5 and 6 lead.
         */
        private lateinit var objective: ResultRules
        private lateinit var mProgressCircle: CircleBackdrop
        /**
         * Text positions of the five counters on the emoji bar, filled in loadScreen.
         */
        private lateinit var coordinatesEmojis: ArrayList<FloatArray>
        /**
         * Step of the blinking cursor in updateCursor. A value of 0 stops the blinking.
         */
        private var cursorStage = 0
        private var cursorTime = 0L
        private lateinit var batch: SpriteBatch
        private lateinit var backMenu: Sprite
        private lateinit var backspaceSymbol: Sprite
        private lateinit var backPoints: Sprite
        private lateinit var sadFace: Sprite
        private lateinit var excellentFace: Sprite
        private lateinit var wowFace: Sprite
        private lateinit var neutralFace: Sprite
        private lateinit var omgFace: Sprite
        private lateinit var snailFace: Sprite
        private lateinit var arrowContinue: FadeSprite
        private lateinit var backKeys: Array<FadeSprite>
        private lateinit var backspaceKey: FadeSprite
        private lateinit var soundOnBtn: FadeSprite
        private lateinit var soundOffBtn: FadeSprite
        private lateinit var backCentral: FadeSprite
        private var playSounds = false
        private var screenWidth = 0
        private var screenHeight = 0
        private lateinit var tLabelUp: FadingText
        private lateinit var tLabelCentral: FlippingText
        private lateinit var tLabelWrote: FadingText
        private lateinit var tLabelCharacter: FadingText
        private lateinit var tLabelComment: FadingText
        /**
         * Passed to tLabelCentral.draw. Stage 1 picks it from 1 to 3, because the upper bound of
         * nextInt is exclusive.
         */
        private var flipMode = 1
        /**
         * Letters in keyboard order, matching the indices of kboardKeys, centerKeys and backKeys.
         */
        private val keyValues = arrayOf(
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j",
            "k", "l", "z", "x", "c", "v", "b", "n", "m"
        )
        private var random: Random = Random.Default
        private var coordinatesPoint0 = floatArrayOf(0f, 0f)
        private var coordinatesPoint1 = floatArrayOf(0f, 0f)
        /**
         * Full time in ms for the current word. The 20 set here and in resetValues is replaced by
         * computeTimes before typing starts.
         */
        private var totalTime = 20
        private var commentText = ""
        /**
         * State of the panel flash in flashBackground: the phase and the current colour level.
         */
        private var flashStage = 0
        private var flashLevel = 1f
        /**
         * Number of words drawn so far this session. nextWord uses it to choose the length band.
         */
        private var wordCount = 0

        /**
         * Clears any pending exit request before the first build, so loadScreen does not exit at
         * once.
         */
        override fun create() {
            Gdx.input.setInputProcessor(this)
            progress.exitCommand.value = false
            finished = false

            loadScreen()
        }

        /**
         * Returns every per-session counter and timer to its starting value, including the
         * activity's elapsedTime and pauseTime. loadScreen calls it on each rebuild, after the old
         * resources are freed.
         */
        private fun resetValues() {
            timeLeft = 0
            stage = 0
            prevStage = 0
            elapsedTime = 0L
            pauseTime = 0L
            isCorrect = false
            coordinatesPoint0 = floatArrayOf(0f, 0f)
            coordinatesPoint1 = floatArrayOf(0f, 0f)
            commentOffset = 0f
            tickPlaying = false
            nFails = 0
            totalTime = 20
            commentText = ""
            flashStage = 0
            flashLevel = 1f
            wordCount = 0
            timedOut = false
            flipMode = 1
            prevTouchPointX = 0
            prevTouchPointY = 0
            nSafeMax = 0
            nWarningMax = 0
            nDangerMax = 0
            cursorStage = 0
        }

        /**
         * Rebuilds the screen for the current display size. Resources from an earlier build are
         * freed first. The new ones are then created in dependency order: the asset manager comes
         * before every sprite that loads through it.
         */
        private fun loadScreen() {
            disposeAll()
            // An exit request does not stop the rest of the build. finished keeps the rebuilt
            // screen from being drawn.
            if (progress.exitCommand.value) {
                progress.exitCommand.value = false
                // finished stops render() from drawing anything.
                finished = true
                this@ModeStory.exit()
            }
            screenHeight = Gdx.graphics.height
            screenWidth = Gdx.graphics.width

            // Height of the top menu strip, 11% of the screen. For example, it is about 211 px on
            // a screen 1920 px tall.
            val safetyDistPorportionY = screenHeight * 0.11f
            resetValues()

            batch = SpriteBatch()
            assets = AssetManager()

            objective = ResultRules()
            objective.ruleIndex = progress.currentLevel.value
            // The central panel is 70% of the width but at most 60% of the height. Its height is
            // 0.613 of its width, capped at 25% of the height. On 1080×1920 this gives 756 by
            // about 463 px.
            val rectWidth = min(screenWidth * 0.7f, screenHeight * 0.6f)
            val rectHeight = min(0.613f * rectWidth, screenHeight * 0.25f)

            // loadTextureJ takes a centre point. The strip's centre sits half its base height
            // below the top edge, and it is drawn 10% taller than that.
            backMenu = loadTextureJ(
                "backs/menu_rect.png",
                screenWidth * 0.5f,
                screenHeight - safetyDistPorportionY * 0.5f,
                screenWidth.toFloat(),
                safetyDistPorportionY * 1.1f
            )

            backCentral = FadeSprite(
                assets,
                "backs/back_central.png",
                screenWidth * 0.5f,
                screenHeight * 0.5f,
                rectWidth,
                rectHeight,
                0.93f
            )

            soundOnBtn = FadeSprite(
                assets,
                "backs/sound_on.png",
                screenWidth * 0.6557f,
                screenHeight * 0.9472f,
                screenHeight * 0.04f,
                screenHeight * 0.047f
            )
            soundOffBtn = FadeSprite(
                assets,
                "backs/sound_off.png",
                screenWidth * 0.6557f,
                screenHeight * 0.9472f,
                screenHeight * 0.04f,
                screenHeight * 0.047f
            )

            // Centred 7.5% of the panel width beyond the panel's right edge. On a 1080 px wide
            // screen with a 756 px panel, that is 540 + 378 + 56.7, about 975 px.
            arrowContinue = FadeSprite(
                assets,
                "backs/continue_arrow.png",
                screenWidth * 0.5f + rectWidth * 0.5f + 0.075f * rectWidth,
                screenHeight * 0.5f,
                rectWidth * 0.13f,
                rectWidth * 0.20968999f
            )

            arrowContinue.setColor(0.627f, 0.627f, 0.627f, 1f)

            val size = screenHeight * 0.07f
            // The rating faces are created at the origin, and stage 5 moves them into place.
            sadFace = loadTextureJ("emojis/sad.png", 0f, 0f, size, size)
            excellentFace = loadTextureJ("emojis/excellent.png", 0f, 0f, size, size)
            wowFace = loadTextureJ("emojis/wow.png", 0f, 0f, size, size)
            neutralFace = loadTextureJ("emojis/neutral.png", 0f, 0f, size, size)
            omgFace = loadTextureJ("emojis/omg.png", 0f, 0f, size, size)
            snailFace = loadTextureJ("emojis/snail.png", 0f, 0f, size, size)

            val barHeight = screenHeight * 0.05f
            val barX = screenWidth * 0.287f
            val barY = screenHeight * 0.942f
            backPoints = loadTextureJ(
                "emojis/emojibar.png",
                barX,
                barY,
                barHeight * 4.627f,
                barHeight * 0.6878961f
            )

            // Positions of the five counters on the emoji bar
            coordinatesEmojis = ArrayList(5)
            // The screen height cancels out of the Y offset, leaving about 0.475 of barHeight
            // above the bar's centre. Since barX is the bar's centre, the first counter sits 1.694
            // bar heights left of it, and each next counter is one bar height further right.
            val xCoord = barX - 1.694f * barHeight
            val yCoord = barY + screenHeight * 0.028f * barHeight / (screenHeight * 0.059f)
            coordinatesEmojis.add(floatArrayOf(xCoord, yCoord))
            coordinatesEmojis.add(floatArrayOf(xCoord + barHeight, yCoord))
            coordinatesEmojis.add(floatArrayOf(xCoord + barHeight * 2f, yCoord))
            coordinatesEmojis.add(floatArrayOf(xCoord + 3f * barHeight, yCoord))
            coordinatesEmojis.add(floatArrayOf(xCoord + 4f * barHeight, yCoord))

            val halfSize = size * 0.5f
            // Lower-left corner for the rating face. It is centred horizontally, 0.7 of the panel
            // height above the screen centre, with half the face size taken off so the face is
            // centred on that point.
            coordinatesPoint0 = floatArrayOf(
                screenWidth * 0.5f - halfSize,
                screenHeight * 0.5f + 0.7f * rectHeight - halfSize
            )
            coordinatesPoint1 = floatArrayOf(
                screenWidth * 0.5f,
                screenHeight * 0.495f + rectHeight * 0.6f
            )

            // The sound choice is read once per build. After that, touchDown keeps playSounds and
            // progress.sound in step.
            playSounds = progress.sound.value

            // This mipmapped font texture is shared by every label except the comment label.
            val fontTexture = Texture(Gdx.files.internal("font/font.png"), true)

            tLabelUp = FadingText(fontTexture, "font/font.fnt", 14f, screenHeight * 0.1f)
            tLabelUp.setPosition(screenWidth * 0.7818f, screenHeight * 0.9472f)
            tLabelUp.setColor(0f, 0f, 0f, 1f)

            tLabelCentral = FlippingText(
                fontTexture,
                "font/font",
                32f,
                rectWidth * 0.786f
            )

            tLabelCentral.text = "Press to start"
            tLabelCentral.setPosition(screenWidth * 0.5f, screenHeight * 0.46f)
            tLabelCentral.setColor(0.5f, 0.5f, 0.5f, 1f)
            tLabelCentral.updateScale()
            tLabelWrote = FadingText(
                fontTexture,
                "font/font.fnt",
                32f,
                screenWidth * 0.55f
            )
            tLabelWrote.text = "Press to start"
            tLabelWrote.setPosition(screenWidth * 0.5f, screenHeight * 0.54f)
            tLabelWrote.setColor(0f, 0f, 0f, 1f)
            tLabelWrote.shrinkToFit()

            tLabelCharacter = FadingText(fontTexture, "font/font.fnt", 18f, screenHeight * 0.05f)
            tLabelCharacter.setPosition(0f, 0f)
            tLabelCharacter.setColor(0f, 0f, 0f, 1f)

            val commentFont = Texture(Gdx.files.internal("font/bonusfont.png"), true)

            tLabelComment = FadingText(commentFont, "font/bonusfont.fnt", 17f, screenHeight * 0.05f)
            tLabelComment.setPosition(0f, 0f)

            // Key sizes are fractions of the screen. On 1080×1920 a key is about 84 by 115 px,
            // with about 19 px between keys and 38 px between rows.
            val boxWidth = 0.078f * screenWidth
            val spaceWidth = screenWidth * 0.018f
            val boxHeight = 0.06f * screenHeight
            val spaceHeight = screenHeight * 0.02f
            val boxY = screenHeight * 0.24f

            kboardKeys = ArrayList(26)
            centerKeys = ArrayList(26)

            // Keyboard rows of 10, 9 and 7 keys
            var startX = (screenWidth - (9 * spaceWidth + 10 * boxWidth)) * 0.5f
            // Each row is centred. On a 1080 px wide screen the top row spans 10 keys and 9 gaps,
            // 1017.36 px, so it starts at 31.32 px.
            for (i in 0 until 10) {
                kboardKeys.add(floatArrayOf(startX + spaceWidth * i + i * boxWidth, boxY))
            }

            startX = (screenWidth - (8 * spaceWidth + 9 * boxWidth)) * 0.5f
            for (i in 0 until 9) {
                // Each lower row sits one key height plus one row gap below the row above it.
                kboardKeys.add(floatArrayOf(startX + spaceWidth * i + i * boxWidth, boxY - boxHeight - spaceHeight))
            }

            startX = (screenWidth - (6 * spaceWidth + 7 * boxWidth)) * 0.5f
            for (i in 0 until 7) {
                kboardKeys.add(floatArrayOf(startX + spaceWidth * i + i * boxWidth, boxY - boxHeight * 2f - spaceHeight * 2f))
            }

            // Calculate center keys
            for (point in kboardKeys) {
                centerKeys.add(floatArrayOf(point[0] + boxWidth * 0.5f, point[1] + boxHeight * 0.5f))
            }

            // All 26 key backs use the same texture. updateBounds then places each key at its
            // corner, and the four trailing arguments give its touch margins, which are half a gap
            // in most cases.
            backKeys = Array(26) { FadeSprite(assets, "backs/back_letter.png", 0f, 0f, boxWidth, boxHeight) }
            for (i in 0 until 26) {
                val halfGap = spaceHeight * 0.5f
                // Touch margins reach the row ends for the first and last keys of the lower rows
                backKeys[i].updateBounds(
                    kboardKeys[i][0],
                    kboardKeys[i][1],
                    if (i != 10 && i != 19) spaceWidth * 0.5f else boxWidth * 0.5f,
                    halfGap,
                    if (i == 18) boxWidth * 0.5f else spaceWidth * 0.5f,
                    halfGap
                )
            }

            // Special keys
            val backspaceWidth = 1.42f * boxWidth
            // The backspace key is 1.42 keys wide on the bottom row. It starts 0.422 of a key
            // width left of the top row's last key, so its right end lands within 0.002 of a key
            // width of the top row's right edge.
            backspaceKey = FadeSprite(assets, "backs/backspace.png", 0f, 0f, backspaceWidth, boxHeight)
            val backspaceOffset = boxWidth * 0.422f
            val backspaceY = boxY - boxHeight * 2f - 2f * spaceHeight
            backspaceKey.updateBounds(
                kboardKeys[9][0] - backspaceOffset,
                backspaceY,
                spaceWidth * 0.5f,
                spaceHeight * 0.5f,
                spaceWidth * 0.5f,
                spaceHeight * 0.5f
            )

            // The symbol is centred on the backspace key and sized from the key height.
            backspaceSymbol = loadTextureJ(
                "backs/backsymbol.png",
                kboardKeys[9][0] - backspaceOffset + backspaceWidth * 0.5f,
                backspaceY + boxHeight * 0.5f,
                0.44f * (1.73f * boxHeight),
                boxHeight * 0.44f
            )

            // Each word file is split on newlines. nextWord shows an entry with its last character
            // dropped.
            shortWords = ArrayList(Gdx.files.internal("words/l3to4.txt").readString().split("\n"))
            mediumWords = ArrayList(Gdx.files.internal("words/l5to7.txt").readString().split("\n"))
            longWords = ArrayList(Gdx.files.internal("words/l8plus.txt").readString().split("\n"))

            // Sounds are loaded synchronously so the sound fields can be filled right away.
            assets.load("correct.mp3", Sound::class.java)
            assets.load("wrong.mp3", Sound::class.java)
            assets.load("tic.ogg", Sound::class.java)
            assets.finishLoading()
            correctSound = assets.get("correct.mp3")
            wrongSound = assets.get("wrong.mp3")
            tickSound = assets.get("tic.ogg")

            // The camera is shifted by half the screen, so world coordinates run from 0 to the
            // width and 0 to the height with the origin at the bottom left. Near and far extend
            // half the height on either side.
            camera = OrthographicCamera(screenWidth.toFloat(), screenHeight.toFloat())
            camera.near = -screenHeight * 0.5f
            camera.far = screenHeight * 0.5f
            camera.translate(screenWidth * 0.5f, screenHeight * 0.5f, 0f)
            camera.update()

            progressSegmentRing = SegmentRing(10, 0.17f, screenHeight * 0.034f, screenWidth * 0.9225f, screenHeight * 0.9472f)

            mSolutionIndicators = ArrayList()

            mPercentLabel = FadingText(fontTexture, "font/font.fnt", 14f, screenHeight * 0.1f)
            mPercentLabel.text = "0"
            mPercentLabel.setPosition(screenWidth * 0.9225f, screenHeight * 0.9472f)
            mPercentLabel.setColor(0f, 0f, 0f, 1f)

            // The font scale works out to 0.05 × 13.5 / 0.059, about 11.44, on any screen size.
            mFloatingNumber = FadingText(fontTexture, "font/font.fnt", barHeight * 13.5f / (screenHeight * 0.059f), screenHeight * 0.05f)
            mFloatingNumber.text = "0"
            mFloatingNumber.setPosition(0f, 0f)
            mFloatingNumber.setColor(0.6f, 0.6f, 0.6f, 1f)

            mProgressCircle = CircleBackdrop(screenWidth * 0.7818f, screenHeight * 0.9472f, screenHeight * 0.068f, screenHeight * 0.068f)

            // Marks the resources as live for render and disposeAll. Clearing restart makes the
            // rebuild happen only once.
            showThings = true
            restart = false
        }

        /**
         * One FadingText is moved to each key centre in turn and drawn with that key's letter.
         */
        private fun drawKeyboard() {
            for (i in 0 until 26) {
                backKeys[i].draw(batch)
                tLabelCharacter.setPosition(centerKeys[i][0], centerKeys[i][1])
                tLabelCharacter.drawText(batch, keyValues[i])
            }
            backspaceKey.draw(batch)
            backspaceSymbol.draw(batch)
        }

        /**
         * A change of display size, or a pending restart, rebuilds everything before drawing.
         * Because updateStage is called inside the batch, the game advances only while it is being
         * drawn.
         */
        override fun render() {
            if (screenHeight != Gdx.graphics.height || screenWidth != Gdx.graphics.width || restart) loadScreen()
            Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(0.93f, 0.93f, 0.93f, 1f)
            if (!finished && showThings) {
                camera.update()
                batch.setProjectionMatrix(camera.combined)
                batch.begin()

                backCentral.draw(batch)
                backMenu.draw(batch)
                when (playSounds) {
                    true -> soundOnBtn.draw(batch)
                    false -> soundOffBtn.draw(batch)
                }

                // Shows the remaining seconds, mostly rounded up. For example, 2400 ms gives 2.89
                // → 3, 2000 ms gives 2.49 → 2, and 1 ms gives 0.
                tLabelUp.drawText(batch, (timeLeft * 0.001f + 0.49f).roundToInt().toString())
                backPoints.draw(batch)
                updateStage()
                drawEmojiPoints()
                progressSegmentRing.draw(batch, mSolutionIndicators)
                mPercentLabel.draw(batch)
                drawKeyboard()
                // The sweep grows from 0 to 360 degrees as time runs out. Before the first word,
                // timeLeft is 0, so the circle shows full.
                mProgressCircle.draw(batch, (1f - timeLeft.toFloat() / totalTime) * 360f)

                batch.end()
            }
        }

        // Stages: 0 wait for start, 1 new word, 2 flip animation, 3 typing,
        // 4 reveal, 5 rating comment, 6 wait for continue, 7 clear, 8 objective done, 9 objective failed
        private fun updateStage() {
            // The word label, the typed label and the cursor are updated on every frame, before
            // the stage logic, whatever the stage.
            tLabelCentral.draw(batch, flipMode)
            tLabelWrote.draw(batch)
            updateCursor()
            // The default of 9 sends stages 5 and 6 to the failure screen whenever
            // objective.failsRule() is true; only an objective that has not failed replaces it.
            var nextStage = 9
            when (stage) {
                // Only a tap on the central panel starts the session. Both labels are cleared for
                // the first word.
                0 -> if (prevTouchPointY != 0) {
                    if (backCentral.isTouched(prevTouchPointX, prevTouchPointY)) {
                        tLabelWrote.text = ""
                        tLabelCentral.text = ""
                        stage++
                    }
                }

                // Sets up one word: it picks the word, starts the flip at 180 degrees, sets the
                // time limit and rating thresholds, and chooses a flip mode. The stage advances on
                // the same frame.
                1 -> {
                    nextWord()
                    tLabelCentral.updateScale()
                    tLabelCentral.setAngle(180f)
                    tLabelCentral.flipping = true
                    computeTimes()
                    flipMode = random.nextInt(1, 4)
                    tLabelWrote.moveTo(screenWidth * 0.5f, screenHeight * 0.54f)
                    stage++
                }

                // The typing time starts only when the flip animation has finished, and the
                // blinking cursor starts with it.
                2 -> if (!tLabelCentral.flipping) {
                    elapsedTime = SystemClock.uptimeMillis()
                    cursorStage = 1
                    stage++
                }

                3 -> {
                    updateTimeLeft()
                    // The warning tick starts once per word when 3000 ms or less remain.
                    // tickPlaying is set even with sound off, so the check does not fire again.
                    if (!tickPlaying && timeLeft <= 3000) {
                        if (playSounds) {
                            tickSound.play()
                        }
                        tickPlaying = true
                    }
                    if (timeLeft <= 0) {
                        timeLeft = 0
                        isCorrect = false
                        tLabelCentral.fading = true
                        tLabelComment.setColor(0.733f, 0.043f, 0.007f, 1f)
                        // A cursor bar left on its own in the input is cleared, so it is not shown
                        // as the answer.
                        if (tLabelWrote.text == "|") {
                            tLabelWrote.text = ""
                        }
                        timedOut = true
                        cursorStage = 0
                        stage++
                    }
                    if (prevTouchPointY != 0) {
                        for (i in 0 until 26) {
                            if (backKeys[i].isTouched(prevTouchPointX, prevTouchPointY)) {
                                if (tLabelWrote.text == "|") {
                                    tLabelWrote.text = ""
                                }
                                cursorStage = 0
                                tLabelWrote.text += keyValues[i]
                                tLabelWrote.shrinkToFit()
                                // The word is judged as soon as the input is as long as it, so
                                // there is no submit key. For a five-letter word, the fifth letter
                                // ends typing whether it is right or wrong.
                                if (tLabelWrote.text.length == tLabelCentral.text.length) {
                                    val input: CharSequence = tLabelWrote.text
                                    // The word text serves as the regular expression, and it must
                                    // match the whole input.
                                    if (Regex(tLabelCentral.text).matches(input)) {
                                        isCorrect = true
                                        tLabelCentral.fading = true
                                        tLabelComment.setColor(0.023f, 0.701f, 0f, 1f)
                                        if (playSounds && tickPlaying) {
                                            tickSound.stop()
                                        }
                                        stage++
                                    } else {
                                        isCorrect = false
                                        tLabelCentral.fading = true
                                        tLabelComment.setColor(0.733f, 0.043f, 0.007f, 1f)
                                        if (playSounds && tickPlaying) {
                                            tickSound.stop()
                                        }
                                        stage++
                                    }
                                }
                                // Clearing the touch here stops the same tap from also reaching
                                // the backspace check below.
                                prevTouchPointX = 0
                                prevTouchPointY = 0
                            }
                        }
                    }
                    if (prevTouchPointY != 0) {
                        if (backspaceKey.isTouched(prevTouchPointX, prevTouchPointY)) {
                            // Backspace on an empty input leaves it empty, because dropLast on an
                            // empty string returns an empty string.
                            tLabelWrote.text = tLabelWrote.text.dropLast(1)
                            tLabelWrote.adjustScale()
                            prevTouchPointX = 0
                            prevTouchPointY = 0
                        }
                    }
                }

                // Waits for the word label to finish fading. Then it plays the result sound,
                // restarts the panel flash and updates the rating counters.
                4 -> if (!tLabelCentral.fading) {
                    commentOffset = 0f
                    if (playSounds) {
                        if (isCorrect) {
                            correctSound.play()
                        } else {
                            wrongSound.play()
                        }
                    }
                    flashStage = 0
                    tickPlaying = false
                    // countEmoji runs only here, so the counters on the bar change before the
                    // comment animation starts.
                    countEmoji()
                    stage++
                }

                // On each frame the panel flashes and the face and comment rise. The comment stays
                // fully visible until it has risen 14% of the screen height, then fades to zero at
                // 21%. At 0.15 heights per second that takes about 1.4 s in all.
                5 -> {
                    flashBackground(isCorrect)
                    commentOffset += Gdx.graphics.deltaTime * 0.15f * screenHeight
                    if (isCorrect) {
                        if (commentOffset > screenHeight * 0.14f) {
                            // For example, at an offset of 0.175 of the height the alpha is (0.21
                            // − 0.175) / 0.07 = 0.5.
                            var alphaVal = (screenHeight * 0.21f - commentOffset) / (screenHeight * 0.07f)
                            if (alphaVal <= 0f) {
                                // A correct word is booked only once the comment has fully faded.
                                // goodCount is the run of correct words that computeTimes uses to
                                // shorten the time.
                                objective.correctCount++
                                objective.goodCount++
                                mSolutionIndicators.add(isCorrect)
                                mPercentLabel.text = (objective.correctCount + objective.errorCount).toString()
                                backCentral.setColor(1f, 1f, 1f, 1f)
                                if (!objective.failsRule()) {
                                    // A correct word skips the continue arrow of stage 6 and goes
                                    // straight to stage 7, unless the level is complete or failed.
                                    nextStage = if (objective.isComplete()) 8 else stage + 2
                                }
                                stage = nextStage
                                alphaVal = 0f
                            }
                            tLabelComment.setAlpha(alphaVal)
                            commentFace().setAlpha(alphaVal)
                        }
                    } else {
                        if (commentOffset > screenHeight * 0.14f) {
                            var alphaVal = (screenHeight * 0.21f - commentOffset) / (screenHeight * 0.07f)
                            if (alphaVal <= 0f) {
                                // A wrong word resets the run of correct words to zero. It always
                                // moves on to stage 6 to wait for a tap, whatever the rules say.
                                objective.errorCount++
                                objective.goodCount = 0
                                mSolutionIndicators.add(isCorrect)
                                nFails++
                                mPercentLabel.text = (objective.correctCount + objective.errorCount).toString()
                                backCentral.setColor(1f, 1f, 1f, 1f)
                                stage++
                                alphaVal = 0f
                            }
                            commentFace().setAlpha(alphaVal)
                            tLabelComment.setAlpha(alphaVal)
                        }
                    }
                    // commentFace is called on every frame and also sets commentText, so the drawn
                    // text always matches the chosen face.
                    commentFace().setPosition(coordinatesPoint0[0], coordinatesPoint0[1] + commentOffset)
                    commentFace().draw(batch)
                    tLabelComment.setPosition(screenWidth * 0.5f, coordinatesPoint0[1] - screenHeight * 0.025f + commentOffset)
                    tLabelComment.drawText(batch, commentText)
                }

                // A tap on either the arrow or the panel continues. The rules are checked again
                // here, so a failed or finished level ends after the tap.
                6 -> {
                    arrowContinue.draw(batch)
                    if (prevTouchPointY != 0) {
                        if (arrowContinue.isTouched(prevTouchPointX, prevTouchPointY) ||
                            backCentral.isTouched(prevTouchPointX, prevTouchPointY)
                        ) {
                            if (!objective.failsRule()) {
                                nextStage = if (objective.isComplete()) 8 else stage + 1
                            }
                            stage = nextStage
                        }
                    }
                }

                // Clears the finished word and restores full alpha on the face and comment before
                // stage 1 draws the next word.
                7 -> {
                    commentFace().setAlpha(1f)
                    tLabelWrote.text = ""
                    tLabelCentral.text = ""
                    tLabelComment.setAlpha(1f)
                    commentText = ""
                    timedOut = false
                    stage = 1
                }

                // Copies the five counters into the settings store before the points activity
                // starts.
                8 -> {
                    progress.wowSound.value = objective.wowCount
                    progress.excellentSound.value = objective.excellentCount
                    progress.neutralSound.value = objective.averageCount
                    progress.snailSound.value = objective.snailCount
                    progress.wrongSound.value = objective.extraCount
                    val intent = Intent(context, PointsPageStory::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                    // restart makes the next render() rebuild the screen, and stage 0 waits for a fresh
                    // start tap.
                    restart = true
                    stage = 0
                }

                // Failure opens the objective activity with a "from" extra of "fail". No counters
                // are saved on this path.
                9 -> {
                    val intent = Intent(context, ObjectivePageStory::class.java)
                    intent.putExtra("from", "fail")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                    restart = true
                    stage = 0
                }
            }
            // A touch is consumed by the stage it happened in
            if (stage != prevStage) {
                prevTouchPointX = 0
                prevTouchPointY = 0
            }
            prevStage = stage
        }

        /**
         * Draws the five counters at the positions computed in loadScreen, in bar order: wow,
         * excellent, average, snail, then the fifth count.
         */
        private fun drawEmojiPoints() {
            mFloatingNumber.setPosition(coordinatesEmojis[0][0], coordinatesEmojis[0][1])
            mFloatingNumber.drawText(batch, objective.wowCount.toString())
            mFloatingNumber.setPosition(coordinatesEmojis[1][0], coordinatesEmojis[1][1])
            mFloatingNumber.drawText(batch, objective.excellentCount.toString())
            mFloatingNumber.setPosition(coordinatesEmojis[2][0], coordinatesEmojis[2][1])
            mFloatingNumber.drawText(batch, objective.averageCount.toString())
            mFloatingNumber.setPosition(coordinatesEmojis[3][0], coordinatesEmojis[3][1])
            mFloatingNumber.drawText(batch, objective.snailCount.toString())
            mFloatingNumber.setPosition(coordinatesEmojis[4][0], coordinatesEmojis[4][1])
            // The fifth counter shows objective.extraCount, which rises in stage 4 with the other
            // four; errorCount rises only after the comment fades.
            mFloatingNumber.drawText(batch, objective.extraCount.toString())
        }

        // Blinking cursor in the input text, every 600 ms
        private fun updateCursor() {
            // The cursor is a "|" that is appended to the input text and later removed. Only stage
            // 2 starts it, while the input is empty, and every key press stops it, so it blinks
            // only until the first letter. Step 1 adds the bar, step 3 removes it 600 ms later,
            // and step 1 adds it again after another 600 ms.
            when (cursorStage) {
                1 -> {
                    tLabelWrote.text += "|"
                    cursorTime = SystemClock.uptimeMillis()
                    cursorStage++
                }

                2 -> if (SystemClock.uptimeMillis() > cursorTime + 600) {
                    cursorStage++
                }

                3 -> {
                    tLabelWrote.text = tLabelWrote.text.dropLast(1)
                    cursorTime = SystemClock.uptimeMillis()
                    cursorStage++
                }

                4 -> if (SystemClock.uptimeMillis() > cursorTime + 600) {
                    cursorStage = 1
                }
            }
        }

        /**
         * Rates a correct word by the ms it took. With limits of 1300, 2100 and 3700 ms (a
         * five-letter word), 1000 ms counts as wow, 2000 as excellent, 3000 as average and 4000 as
         * snail. A wrong or timed-out word only raises extraCount.
         */
        private fun countEmoji() {
            if (isCorrect) {
                val usedTime = totalTime - timeLeft
                if (usedTime < nSafeMax) {
                    objective.wowCount++
                } else if (usedTime < nWarningMax) {
                    objective.excellentCount++
                } else if (usedTime < nDangerMax) {
                    objective.averageCount++
                } else {
                    objective.snailCount++
                }
            } else {
                objective.extraCount++
            }
        }

        /**
         * Uses the same thresholds as countEmoji, except that a correct answer with under 500 ms
         * left shows the close-call face. That face has no counter of its own, and the counter
         * still follows the used time.
         */
        private fun commentFace(): Sprite {
            if (isCorrect) {
                val usedTime = totalTime - timeLeft
                if (timeLeft < 500) {
                    commentText = "OMG So close!"
                    return omgFace
                }
                if (usedTime < nSafeMax) {
                    commentText = "WOW timing!!"
                    return wowFace
                }
                if (usedTime < nWarningMax) {
                    commentText = "Excellent timing!"
                    return excellentFace
                }
                if (usedTime < nDangerMax) {
                    commentText = "Average timing"
                    return neutralFace
                }
                commentText = "Snail timing"
                return snailFace
            }
            commentText = if (timedOut) "Timeout!" else "Ehmm... No!"
            return sadFace
        }

        // Tints the central panel green or red, then fades it back to white
        private fun flashBackground(correct: Boolean) {
            // Phase 0 lowers the level by 1.5 per second from 1 to 0.65, about 0.23 s. Phase 1
            // raises it by 0.5 per second back to 1, 0.7 s. A correct answer lowers red and blue,
            // and a wrong one lowers green and blue. After phase 1 nothing changes until stage 4
            // resets flashStage.
            when (flashStage) {
                0 -> {
                    flashLevel -= Gdx.graphics.deltaTime * 1.5f
                    if (flashLevel <= 0.65f) {
                        flashLevel = 0.65f
                        flashStage++
                    }
                    if (correct) {
                        backCentral.setColor(flashLevel, 1f, flashLevel, 1f)
                    } else {
                        backCentral.setColor(1f, flashLevel, flashLevel, 1f)
                    }
                }

                1 -> {
                    flashLevel += Gdx.graphics.deltaTime * 0.5f
                    if (flashLevel >= 1f) {
                        flashLevel = 1f
                        flashStage++
                    }
                    if (correct) {
                        backCentral.setColor(flashLevel, 1f, flashLevel, 1f)
                    } else {
                        backCentral.setColor(1f, flashLevel, flashLevel, 1f)
                    }
                }
            }
        }

        // Short words first, then medium ones, then short, medium and long in turn
        private fun nextWord() {
            // Counts 0–3 take short words and counts 4–8 take medium ones. From count 9, the
            // remainder by 3 cycles through the bands: 9 short, 10 medium, 11 long, 12 short.
            when {
                wordCount in 0..3 -> {
                    val rand = random.nextInt(shortWords.size)
                    tLabelCentral.text = shortWords[rand].dropLast(1)
                    shortWords.removeAt(rand)
                    wordCount++
                }

                wordCount in 4..8 -> {
                    val rand = random.nextInt(mediumWords.size)
                    tLabelCentral.text = mediumWords[rand].dropLast(1)
                    mediumWords.removeAt(rand)
                    wordCount++
                }

                wordCount > 8 -> {
                    when (wordCount % 3) {
                        0 -> {
                            val rand = random.nextInt(shortWords.size)
                            tLabelCentral.text = shortWords[rand].dropLast(1)
                            shortWords.removeAt(rand)
                            // Pools are reloaded from file only in the cycling phase, once fewer
                            // than two entries remain. The first nine picks come from the pools
                            // filled at load.
                            if (shortWords.size < 2) {
                                shortWords = ArrayList(Gdx.files.internal("words/l3to4.txt").readString().split("\n"))
                            }
                        }

                        1 -> {
                            val rand = random.nextInt(mediumWords.size)
                            tLabelCentral.text = mediumWords[rand].dropLast(1)
                            mediumWords.removeAt(rand)
                            if (mediumWords.size < 2) {
                                mediumWords = ArrayList(Gdx.files.internal("words/l5to7.txt").readString().split("\n"))
                            }
                        }

                        2 -> {
                            val rand = random.nextInt(longWords.size)
                            tLabelCentral.text = longWords[rand].dropLast(1)
                            longWords.removeAt(rand)
                            if (longWords.size < 2) {
                                longWords = ArrayList(Gdx.files.internal("words/l8plus.txt").readString().split("\n"))
                            }
                        }
                    }
                    wordCount++
                }
            }
        }

        // Time limits for the ratings and the word time, shrinking with the streak
        private fun computeTimes() {
            // Worked for a five-letter word with no run of correct words. difficulty is 1, and (5
            // − 3)^1.3 ≈ 2.46 truncates to 2. The limits are then 1300, 2100 and 3700 ms, and
            // totalTime is (2 × 2.5 + 5 × 2 × 1) × 1000 = 15000 ms.
            val length = tLabelCentral.text.length
            // difficulty falls linearly from 1 at a run of 0 to 0.3 at a run of 40, and stays at
            // 0.3 beyond that. With a run of 20 it is 0.65, and the same five-letter word gets
            // 10625 ms.
            val difficulty: Float = if (objective.goodCount <= 40) {
                1 - 0.7f * objective.goodCount / 40f
            } else {
                0.3f
            }
            // For words under three letters the base is negative. Math.pow then returns NaN, which
            // toInt turns into 0, so the extra term drops out.
            val base = (length - 3).toDouble()
            nSafeMax = length * 160 + 300 + Math.pow(base, 1.3).toInt() * 100
            nWarningMax = length * 320 + 300 + Math.pow(base, 1.3).toInt() * 100
            nDangerMax = length * 640 + 300 + Math.pow(base, 1.3).toInt() * 100
            if (length in 0..4) {
                totalTime = (((1 + difficulty) * 2.5f + length * 2.0f * difficulty) * 1000f).toInt()
            } else if (length in 5..8) {
                totalTime = (((1 + difficulty) * 2.5f + length * 2.0f * difficulty) * 1000f).toInt()
            } else if (length > 8) {
                totalTime = (((1 + difficulty) * 2.5f + length * 1.8f * difficulty) * 1000f).toInt()
            }
            // timeLeft starts full, so the label and circle show the whole time during the flip.
            timeLeft = totalTime
        }

        /**
         * Recomputed from the uptime on each frame of stage 3 rather than counted down, so the
         * frame rate does not change it. The shift that onResume applies to elapsedTime carries
         * through to this result.
         */
        private fun updateTimeLeft() {
            timeLeft = totalTime - (SystemClock.uptimeMillis() - elapsedTime).toInt()
        }

        override fun dispose() {
            disposeAll()
        }

        /**
         * Frees what loadScreen created and clears showThings, so a second call does nothing.
         * Disposing the asset manager releases every texture and sound it loaded. The tick is
         * stopped only when sound is on.
         */
        private fun disposeAll() {
            if (showThings) {
                batch.dispose()
                disposeFadingTexts(tLabelUp, tLabelWrote, tLabelCharacter, tLabelComment, mPercentLabel, mFloatingNumber)
                disposeFlippingTexts(tLabelCentral)
                if (playSounds) {
                    tickSound.stop()
                }
                assets.dispose()
                mProgressCircle.dispose()
                progressSegmentRing.dispose()
                showThings = false
            }
        }

        private fun disposeFadingTexts(vararg texts: FadingText) {
            for (text in texts) {
                text.dispose()
            }
        }

        private fun disposeFlippingTexts(vararg texts: FlippingText) {
            for (text in texts) {
                text.dispose()
            }
        }

        /**
         * Loads a linearly filtered texture through the shared asset manager, blocking until it is
         * ready. The sprite's bounds are centred on (x, y). The texture belongs to assets and is
         * released when assets is disposed.
         */
        private fun loadTextureJ(path: String, x: Float, y: Float, width: Float, height: Float): Sprite {
            val parameter = TextureLoader.TextureParameter()
            parameter.minFilter = Texture.TextureFilter.Linear
            parameter.magFilter = Texture.TextureFilter.Linear
            assets.load(path, Texture::class.java, parameter)
            assets.finishLoading()
            val texture = assets.get(path, Texture::class.java)
            val sprite = Sprite(texture)
            sprite.setBounds(x - width * 0.5f, y - 0.5f * height, width, height)
            return sprite
        }

        /**
         * Records every touch for the stages to read, including taps on the sound button. Both
         * sound buttons share one position, so returning early after switching sound off keeps the
         * same tap from switching it straight back on.
         */
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            prevTouchPointX = screenX
            prevTouchPointY = screenY
            if (playSounds && soundOnBtn.isTouched(screenX, screenY)) {
                progress.sound.value = false
                playSounds = false
                if (tickPlaying) {
                    tickSound.stop()
                }
                return true
            }
            if (!playSounds && soundOffBtn.isTouched(screenX, screenY)) {
                progress.sound.value = true
                playSounds = true
            }
            return true
        }

        /**
         * The remaining input callbacks are unused and report each event as unhandled.
         */
        override fun keyTyped(character: Char): Boolean = false

        override fun keyDown(keycode: Int): Boolean = false

        override fun mouseMoved(screenX: Int, screenY: Int): Boolean = false

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean = false

        override fun keyUp(keycode: Int): Boolean = false

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = false

        override fun scrolled(amount: Int): Boolean = false
    }
}
