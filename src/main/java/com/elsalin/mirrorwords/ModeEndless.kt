/*
 * Runs an endless word-typing mode as an Android activity that hosts a libGDX game loop: each
 * round shows a target word, counts down a time limit derived from the word length and the number
 * of answers so far, and checks the letters tapped on an on-screen QWERTY keyboard. GameScreen
 * holds a numeric state that render() advances once per frame through updateRound(), while
 * touchDown() only stores the last touch for the state machine to consume. Answers are rated by
 * speed into counters in a ResultRules instance. Once hasFourErrors() holds, those counters are
 * copied into the shared Settings and a results activity is started, and a layout rebuild is
 * requested. The activity's pause and resume hooks shift a shared start timestamp so that time
 * spent paused is not charged to the countdown.
 */
package com.elsalin.mirrorwords

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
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
import java.util.ArrayList
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Activity that owns the game screen, the double-back-press exit rule and the pause bookkeeping
 * shared with the inner GameScreen through the outer fields pausedAt and elapsed.
 */
class ModeEndless : AndroidApplication() {

    private lateinit var appContext: Context
    /**
     * Shared settings object used for the sound preference, the exit flag and the per-emoji result
     * counts handed to the results page.
     */
    private lateinit var stats: Settings

    /**
     * Creates the configuration, caches the application context and the settings instance, then
     * starts libGDX with a new GameScreen; create() on that screen runs later, on the render
     * thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val cfg = AndroidApplicationConfiguration()
        cfg.h = true
        cfg.n = true
        appContext = getApplicationContext()
        stats = Settings.getInstance(this)
        initialize(GameScreen(), cfg)
        // Created here so onBackPressed can show or cancel the same toast instance on every press.
        exitToast = Toast.makeText(getApplicationContext(), "Press back again to exit", Toast.LENGTH_SHORT)
    }

    /**
     * Wall-clock time of the previous back press in ms; 0 means none yet, so the first press
     * always takes the toast branch.
     */
    private var lastBackPress = 0L
    private lateinit var exitToast: Toast  // Toast for the message

    /**
     * Exits only when two presses come within 2000 ms, e.g. presses at t=10000 and t=11500 exit,
     * while presses at t=10000 and t=12500 only show the toast again; the timestamp is updated on
     * every press, so each toast press restarts the window.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastBackPress < 2000) {
            exitToast.cancel()  // Hide the exit message
            super.onBackPressed()
        } else {
            exitToast.show()  // Show the message the first time
        }
        lastBackPress = System.currentTimeMillis()
    }

    /**
     * Uptime in ms when the activity was last paused; read by onResume to measure the pause
     * length.
     */
    private var pausedAt = 0L
    /**
     * Uptime at which the current countdown started; GameScreen sets it when a word becomes
     * visible and onResume moves it forward, so updateCountdown measures only time spent running.
     */
    private var elapsed = 0L

    /**
     * Example: countdown started at elapsed=10000, pause at 12000, resume at 15000 gives
     * elapsed=13000, so at 15000 the countdown sees 2000 ms used, not 5000.
     */
    override fun onResume() {
        super.onResume()
        // shift the countdown start by the time spent paused
        elapsed += SystemClock.uptimeMillis() - pausedAt
    }

    override fun onPause() {
        super.onPause()
        pausedAt = SystemClock.uptimeMillis()
    }

    /**
     * Renders the game and handles input; states run 0 wait for start tap, 1 pick word, 2 wait for
     * the word animation, 3 countdown and typing, 4 wait for the fade-out, 5 feedback animation, 6
     * wait for continue tap after a wrong answer, 7 reset for the next word, 8 hand over to the
     * results page.
     */
    inner class GameScreen : ApplicationAdapter(), InputProcessor {

        /**
         * Recomputed every frame in state 3 as maxTime minus the ms used since elapsed; clamped to
         * 0 on timeout.
         */
        private var timeLeft = 0        // remaining time to answer (ms)
        /**
         * Current step of the round state machine in updateRound, in the range 0..8.
         */
        private var state = 0
        /**
         * State seen at the end of the previous updateRound call; a difference means a transition
         * just happened and any pending touch is discarded.
         */
        private var lastState = 0
        private var correct = false
        /**
         * Incremented on each wrong answer in state 5; it is not read by any of the shown code.
         */
        private var mistakes = 0
        /**
         * Replaced with a value in ms by computeTimeLimit at the start of every word; the starting
         * 20 only feeds the ring drawing before the first word.
         */
        private var maxTime = 20        // maximum time to answer (ms)
        private var feedbackText = ""
        private var wordCount = 0
        /**
         * Together with touchY this acts as a pending-touch slot: touchY == 0 is treated as no
         * touch, so the state machine checks it before hit-testing and resets both to 0 once a
         * touch is used.
         */
        private var touchX = 0        // last screen X coordinate touched
        private var touchY = 0        // last screen Y coordinate touched
        private var restartRequested = false
        private lateinit var assets: AssetManager
        private lateinit var percentTxt: FadingText
        private lateinit var emojiPointsTxt: FadingText
        /**
         * The three thresholds are limits on the answer time maxTime - timeLeft, set per word by
         * computeTimeLimit and compared in increasing order by tallyResult and pickFeedbackSprite.
         */
        private var fastThreshold = 0    // fast answer threshold in ms
        private var excellentThreshold = 0    // excellent answer threshold in ms
        private var averageThreshold = 0    // average answer threshold in ms
        private var loading = false
        /**
         * Set only when the countdown reaches 0, so pickFeedbackSprite can tell a timeout apart
         * from a wrong spelling; cleared in state 7.
         */
        private var timedOut = false
        private lateinit var scores: ResultRules
        private lateinit var timerRing: CircleBackdrop
        /**
         * Five text anchors above the emoji bar, in slot order wow, excellent, average, snail and
         * extra, filled by buildLayout and read by drawEmojiPoints.
         */
        private var emojiPointsCoords = arrayListOf<FloatArray>()
        /**
         * Blink cycle for the input cursor: 0 is off, 1 appends the bar, 2 waits, 3 removes it, 4
         * waits and returns to 1.
         */
        private var cursorPhase = 0
        private var cursorTime: Long = 0    // time of the last cursor change


        private lateinit var batch: SpriteBatch         // SPRITES
        private lateinit var menuRect: Sprite
        private lateinit var backspaceSymbol: Sprite
        private lateinit var emojiBar: Sprite
        private lateinit var sadEmoji: Sprite
        private lateinit var excellentEmoji: Sprite
        private lateinit var wowEmoji: Sprite
        private lateinit var neutralEmoji: Sprite
        private lateinit var omgEmoji: Sprite
        private lateinit var snailEmoji: Sprite
        private lateinit var continueArrow: FadeSprite  /* interactive rectangular object
                    * to handle user interaction */

        private lateinit var correctSound: Sound                   // Sound played on a correct answer
        private lateinit var wrongSound: Sound                     // Sound played on a wrong answer
        private lateinit var ticToc: Sound                         /* Sound to play when there are only
                             * the 3 last seconds left  */
        private var ticTocStarted = false
        /**
         * Local copy of the sound setting, loaded from stats in buildLayout and kept in step with
         * it by touchDown.
         */
        private var soundEnabled = false
        /**
         * Key backgrounds; index i lines up with keyLetters[i], backLettCoords[i] and
         * lettCoords[i].
         */
        private lateinit var backLetters: Array<FadeSprite>
        private lateinit var backspace: FadeSprite
        private lateinit var soundOn: FadeSprite
        private lateinit var soundOff: FadeSprite
        private lateinit var backCentral: FadeSprite

        private lateinit var camera: OrthographicCamera
        private var screenWidth: Int = 0
        private var screenHeight: Int = 0
        private var random: Random = Random.Default
        private var flipMode = 1              // drawing mode of the target word, chosen at random
        private var animPhase: Int = 0        // step being executed in an animation sequence
        private var backScale: Float = 1f     // tint factor of the central back
        private var correctAnimation: Float = 0f // vertical offset of the rising feedback
        private var feedbackPos = floatArrayOf(0f, 0f) // position of the feedback emoji
        private var scorePos = floatArrayOf(0f, 0f)

        private lateinit var secondsTxt: FadingText    // remaining seconds
        private lateinit var targetWordView: FlippingText   // target word to type into
        private lateinit var inputView: FadingText      // view to show the input  word
        private lateinit var letterTxt: FadingText
        private lateinit var commentView: FadingText    // feedback comment

        /**
         * True only between a completed buildLayout and the next stopRound; render draws nothing
         * while it is false and stopRound only frees resources when it is true.
         */
        private var ready = false
        /**
         * Per-key anchor points of the 26 key backgrounds, row by row: 10, then 9, then 7 entries.
         */
        private lateinit var backLettCoords: ArrayList<FloatArray>
        /**
         * Per-key anchor points for the letter labels, derived from backLettCoords with a half-key
         * offset.
         */
        private lateinit var lettCoords: ArrayList<FloatArray>
        /**
         * The three word pools are consumed without replacement by pickWord and refilled from
         * their files when nearly empty in the mixed phase.
         */
        private lateinit var shortWords: ArrayList<String>
        private lateinit var mediumWords: ArrayList<String>
        private lateinit var longWords: ArrayList<String>
        /**
         * QWERTY order matches the row sizes built in buildLayout: q..p fill the 10-key top row,
         * a..l the 9-key middle row, z..m the 7-key bottom row.
         */
        private val keyLetters = arrayOf(
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j",
            "k", "l", "z", "x", "c", "v", "b", "n", "m"
        )

        /**
         * Registers this screen as the input processor so touchDown receives touches, clears the
         * exit flag, and builds the whole layout.
         */
        override fun create() {

            Gdx.input.setInputProcessor(this)
            stats.exitCommand.value = false
            loading = false

            buildLayout()
        }

        /**
         * Puts all round and scoring-timing fields back to their start values, including the outer
         * elapsed and pausedAt; it does not touch the ResultRules counters, which buildLayout
         * replaces with a new instance.
         */
        private fun resetRound() {
            timeLeft = 0
            state = 0
            lastState = 0
            elapsed = 0
            pausedAt = 0
            correct = false
            feedbackPos = floatArrayOf(0f, 0f)
            scorePos = floatArrayOf(0f, 0f)
            correctAnimation = 0f
            ticTocStarted = false
            mistakes = 0
            maxTime = 20
            feedbackText = ""
            wordCount = 0
            backScale = 1f
            animPhase = 0
            timedOut = false           // restart timers flag
            flipMode = 1
            touchX = 0
            touchY = 0
            fastThreshold = 0
            excellentThreshold = 0
            averageThreshold = 0
            cursorPhase = 0

        }

        /**
         * Builds every resource and coordinate for the current screen size; render also calls it
         * after a resize or when restartRequested is set, which restarts the game from state 0.
         */
        private fun buildLayout() {
            // Frees the batch, labels, assets and ring of a previous build first; it does nothing
            // on the first call because ready is still false.
            stopRound()
            // When the shared exit flag has been set, it is consumed, drawing is suppressed
            // through loading and the application is asked to exit; the rest of the layout is
            // still built.
            if (stats.exitCommand.value) {
                stats.exitCommand.value = false
                // While loading is true, render() clears the screen but draws nothing.
                loading = true
                this@ModeEndless.exit()
            }
            screenHeight = Gdx.graphics.height  // get the height of the viewport
            screenWidth = Gdx.graphics.width   // get the width of the viewport
            // Height of the top menu strip, 11% of the screen height; for a 2000 px tall screen it
            // is 220 px.
            val buttonSide = 0.11f* screenHeight

            // Reset happens after reading the new screen size so the round restarts for the new
            // layout.
            resetRound()

            // Prepare your screen here.
            batch = SpriteBatch()             // create the batch to draw the background

            assets = AssetManager()

            scores = ResultRules()

            // Size of the central interaction area
            val buttonSizeVideo = min(0.7f * screenWidth, 0.6f * screenHeight)
            // Height of the central area, limited to a quarter of the screen height; with width
            // 1080 and height 2000, buttonSizeVideo = min(756, 1200) = 756 and this is min(463.4,
            // 500) = 463.4.
            val hightUpCamera = min(0.613f * buttonSizeVideo, 0.25f * screenHeight)
            // Strip across the full width, centred half a button side below the top edge and 10%
            // taller than buttonSide.
            menuRect = loadSprite("backs/menu_rect.png",
                0.5f * screenWidth, screenHeight - 0.5f * buttonSide,
                screenWidth.toFloat(), 1.1f * buttonSide)

            // The central area is both the word backdrop and the start and continue tap target;
            // animateBack tints it green or red.
            backCentral = FadeSprite(assets, "backs/back_central.png",
                screenWidth * 0.5f, screenHeight * 0.5f, buttonSizeVideo, hightUpCamera, 0.93f)
            // Both sound icons share one position and size; render draws only the one that matches
            // soundEnabled, and touchDown tests only that one.
            soundOn = FadeSprite(assets, "backs/sound_on.png",
                screenWidth * 0.6557f, screenHeight * 0.9472f, screenHeight * 0.04f,
                screenHeight * 0.047f)
            soundOff = FadeSprite(assets, "backs/sound_off.png",
                screenWidth * 0.6557f, screenHeight * 0.9472f, screenHeight * 0.04f,
                screenHeight * 0.047f)

            // Placed just right of the central area's right edge, vertically centred; it is drawn
            // only in state 6.
            continueArrow = FadeSprite(assets, "backs/continue_arrow.png",
                screenWidth * 0.5f + buttonSizeVideo * 0.5f + screenHeight * 0.035f,
                screenHeight * 0.5f,
                buttonSizeVideo * 0.13f, buttonSizeVideo * 0.20968999f)
            continueArrow.setColor(0.627f, 0.627f, 0.627f, 1f)

            // Feedback emotion sprites
            val emojiSide = 0.07f * screenHeight
            sadEmoji = loadSprite("emojis/sad.png", 0f, 0f, emojiSide, emojiSide)
            excellentEmoji = loadSprite("emojis/excellent.png", 0f, 0f, emojiSide, emojiSide)
            wowEmoji = loadSprite("emojis/wow.png", 0f, 0f, emojiSide, emojiSide)
            neutralEmoji = loadSprite("emojis/neutral.png", 0f, 0f, emojiSide, emojiSide)
            omgEmoji = loadSprite("emojis/omg.png", 0f, 0f, emojiSide, emojiSide)
            snailEmoji = loadSprite("emojis/snail.png", 0f, 0f, emojiSide, emojiSide)
            // Emoji bar and its five counter anchors are all sized from this width, 5% of the
            // screen height.
            val emojibarWidth = 0.05f* screenHeight
            emojiBar = loadSprite("emojis/emojibar.png", 0.287f* screenWidth,
                0.942f* screenHeight, 4.627f*emojibarWidth,0.68789610f*emojibarWidth)
// initialize the coordinates  of emojibar points
            emojiPointsCoords = arrayListOf<FloatArray>()
            // First counter anchor; each of the five shares the same y and steps one emojibarWidth
            // to the right, e.g. with height 1000, emojibarWidth is 50, so x offsets from the bar
            // centre are -84.7, -34.7, 15.3, 65.3 and 115.3 and the y offset is 0.028*50/0.059,
            // about 23.7.
            emojiPointsCoords.add(
                floatArrayOf(
                    0.287f* screenWidth - 1.694f * emojibarWidth,
                    0.942f* screenHeight + 0.028f *
                            screenHeight * emojibarWidth / (0.059f * screenHeight)
                )
            )

            emojiPointsCoords.add(
                floatArrayOf(
                    0.287f* screenWidth - 1.694f * emojibarWidth +
                            emojibarWidth,
                    0.942f* screenHeight +
                            0.028f * screenHeight *
                            emojibarWidth /
                            (0.059f * screenHeight)
                )
            )

            emojiPointsCoords.add(
                floatArrayOf(
                    0.287f* screenWidth - 1.694f * emojibarWidth +
                            2f * emojibarWidth,
                    0.942f* screenHeight +
                            0.028f *
                            screenHeight * emojibarWidth /
                            (0.059f* screenHeight)
                )
            )

            emojiPointsCoords.add(
                floatArrayOf(
                    0.287f* screenWidth - 1.694f * emojibarWidth +
                            3f * emojibarWidth,
                    0.942f* screenHeight + 0.028f *
                            screenHeight * emojibarWidth
                            / (0.059f* screenHeight)
                )
            )

            emojiPointsCoords.add(
                floatArrayOf(
                    0.287f* screenWidth - 1.694f * emojibarWidth +
                            4f * emojibarWidth,
                    0.942f* screenHeight + 0.028f *
                            screenHeight * emojibarWidth /
                            (0.059f* screenHeight)
                )
            )

            // Bottom-left corner for the feedback emoji so it is centred horizontally and sits 0.7
            // of the central area's height above the screen centre; state 5 raises it by
            // correctAnimation.
            feedbackPos = floatArrayOf(
                0.5f* screenWidth - 0.5f* emojiSide,
                0.5f* screenHeight + 0.7f * hightUpCamera - 0.5f* emojiSide
            )
            scorePos = floatArrayOf(screenWidth * 0.5f, screenHeight * 0.495f + hightUpCamera * 0.6f)
            // Read once per build; later changes come only from touchDown.
            soundEnabled = stats.sound.value

            // Font texture shared by every FadingText and the FlippingText below; only the bonus
            // comment uses a separate texture.
            val fontTexture = Texture(Gdx.files.internal("font/font.png"), true)

            secondsTxt = FadingText(fontTexture, "font/font.fnt", 14f, 0.10f * screenHeight)
            secondsTxt.setPosition(screenWidth * 0.7818f, screenHeight * 0.9472f)
            secondsTxt.setColor(0f, 0f, 0f, 1f)

            // Target word label; updateScale is called here and again in state 1 after each new
            // word is set.
            targetWordView = FlippingText(fontTexture, "font/font", 32f, buttonSizeVideo * 0.786f)
            targetWordView.text = "Press to start"
            targetWordView.setPosition(screenWidth * 0.5f, screenHeight * 0.46f)
            targetWordView.setColor(0.5f, 0.5f, 0.5f, 1f) // Gray text
            targetWordView.updateScale()

            // Typed answer label, starting with the same prompt as the target word; shrinkToFit is
            // called after each letter is added.
            inputView = FadingText(
                fontTexture, "font/font.fnt",
                32f, screenWidth * 0.55f
            )
            inputView.text = "Press to start"
            inputView.setPosition(screenWidth * 0.5f, screenHeight * 0.54f)
            inputView.setColor(0f, 0f, 0f, 1f) // Black text
            inputView.shrinkToFit()

            // One label instance is moved and redrawn for each of the 26 keys in drawKeys.
            letterTxt = FadingText(
                fontTexture, "font/font.fnt", 18f,
                0.05f* screenHeight
            )
            letterTxt.setPosition(0f, 0f)
            letterTxt.setColor(0f, 0f, 0f, 1f) // Black text

            // Feedback comment drawn with its own bitmap font; its colour is set to green or red
            // when each answer is judged.
            val bonusTexture = Texture(Gdx.files.internal("font/bonusfont.png"), true)
            commentView = FadingText(
                bonusTexture, "font/bonusfont.fnt", 17f,
                0.05f* screenHeight
            )
            commentView.setPosition(0f, 0f)


            // keyboard layout in three rows
            val distWidth = 0.078f * screenWidth
            // In the row formulas buttonWidth is the gap between keys and distWidth is the key
            // width.
            val buttonWidth = 0.018f * screenWidth
            val buttonHeight = 0.06f * screenHeight
            val distHeight = 0.02f* screenHeight
            val yBackletterPos = 0.24f* screenHeight //higher position
            backLettCoords = arrayListOf<FloatArray>()
            lettCoords = arrayListOf<FloatArray>()
            // Centres a 10-key row; with width 1000, keys are 78 wide and gaps 18, so the row is
            // 10*78 + 9*18 = 942 wide, starting at x=29 and ending at 971, with a pitch of 96.
            var xBackletterPos = (screenWidth - (9 * buttonWidth + 10 * distWidth)) * 0.5f
            for (i in 0..9) {
                backLettCoords.add(
                    floatArrayOf(
                        xBackletterPos + i * buttonWidth + i * distWidth,
                        yBackletterPos
                    )
                )
            }
            // Middle row of 9 keys, centred the same way and placed one key height plus one gap
            // below the top row.
            xBackletterPos = (screenWidth - (8 * buttonWidth + 9 * distWidth)) * 0.5f
            for (i in 0..8) {
                backLettCoords.add(
                    floatArrayOf(
                        xBackletterPos + i * buttonWidth + i * distWidth,
                        yBackletterPos - buttonHeight - distHeight
                    )
                )
            }
            // Bottom row of 7 keys, two key heights and two gaps below the top row.
            xBackletterPos = (screenWidth - (6 * buttonWidth + 7 * distWidth)) * 0.5f
            for (i in 0..6) {
                backLettCoords.add(
                    floatArrayOf(
                        xBackletterPos + i * buttonWidth + i * distWidth,
                        yBackletterPos - 2 * buttonHeight - 2 * distHeight
                    )
                )
            }

            // Label anchors are the key anchors shifted by half a key width and half a key height.
            for (i in backLettCoords.indices) {
                lettCoords.add(
                    floatArrayOf(
                        backLettCoords[i][0] + 0.5f * distWidth,
                        backLettCoords[i][1] + 0.5f * buttonHeight
                    )
                )
            }

            // All 26 key backgrounds use the same image and size; updateBounds below places each
            // one.
            backLetters = Array(26) {
                FadeSprite(assets, "backs/back_letter.png", 0f, 0f,
                    distWidth, buttonHeight)
            }

            // Keys 10 and 19 (a and z, the first keys of the lower rows) use half of distWidth as
            // the third argument and key 18 (l, last of the middle row) uses it as the fifth;
            // every other key uses half of buttonWidth there.
            for (i in 0..25) {
                backLetters[i].updateBounds(
                    backLettCoords[i][0], backLettCoords[i][1],
                    if (i != 10 && i != 19) (0.5f * buttonWidth) else 0.5f * distWidth,// X0
                    distHeight * 0.5f,
                    if (i == 18) 0.5f * distWidth else 0.5f * buttonWidth, distHeight * 0.5f
                )
            }

            // Backspace placed below the P key, on the bottom row
            val backspaceWidth = distWidth * 1.42f
            // Backspace key is 1.42 key widths wide and shares the bottom row's height and y.
            backspace = FadeSprite(
                assets, "backs/backspace.png", 0f, 0f,
                backspaceWidth, buttonHeight
            )
            // Starts 0.422 key widths left of the p key's x, on the bottom row, so it sits at the
            // right end of the z..m row.
            backspace.updateBounds(
                backLettCoords[9][0] - distWidth * 0.422f,
                yBackletterPos - 2 * buttonHeight - 2 * distHeight,
                0.5f * buttonWidth, 0.5f * distHeight, 0.5f * buttonWidth, 0.5f * distHeight
            )

            // Icon centred on the backspace key, 0.76 key heights wide and 0.44 key heights tall.
            backspaceSymbol = loadSprite(
                "backs/backsymbol.png",
                backLettCoords[9][0] - distWidth * 0.422f + backspaceWidth * 0.5f,
                yBackletterPos - 2 * buttonHeight - 2 * distHeight + buttonHeight * 0.5f,
                0.44f * (1.73f * buttonHeight), 0.44f * buttonHeight
            )


            // Load the word lists
            var availableWords = Gdx.files.internal("words/l3to4.txt").readString()
            // One entry per line of the file; pickWord drops the last character of the chosen
            // entry before showing it.
            shortWords = ArrayList(availableWords.split("\n"))

            availableWords = Gdx.files.internal("words/l5to7.txt").readString()
            mediumWords = ArrayList(availableWords.split("\n"))

            availableWords = Gdx.files.internal("words/l8plus.txt").readString()
            longWords = ArrayList(availableWords.split("\n"))

            // Sounds are queued and then loaded synchronously, so correctSound, wrongSound and
            // ticToc are usable as soon as buildLayout returns.
            assets.load("correct.mp3", Sound::class.java)
            assets.load("wrong.mp3", Sound::class.java)
            assets.load("tic.ogg", Sound::class.java)
            // Wait until they are finished loading

            assets.finishLoading()
            correctSound = assets.get("correct.mp3")
            wrongSound = assets.get("wrong.mp3")
            ticToc = assets.get("tic.ogg")

            // Create the camera
            camera = OrthographicCamera(screenWidth.toFloat(), screenHeight.toFloat())
            // A depth range of half the screen height each way is enough for the flat 2D scene.
            camera.near = -screenHeight * 0.5f
            camera.far = screenHeight * 0.5f
            // Moving the camera centre to the screen centre makes world units equal pixels with
            // the origin at the bottom-left corner.
            camera.translate(screenWidth * 0.5f, screenHeight * 0.5f, 0f)
            camera.update()
            // From here render may draw and stopRound will free these resources.
            ready = true
            // Clears a restart request so render does not rebuild again on the next frame.
            restartRequested = false

            // Answered words counter
            percentTxt = FadingText(
                fontTexture, "font/font.fnt", 14f, 0.10f *
                        screenHeight
            )
            // Counter of answered words; state 5 updates it to the sum of correct and wrong
            // answers.
            percentTxt.text = "#0"
            percentTxt.setPosition(screenWidth * 0.9225f,  screenHeight * 0.9472f)
            percentTxt.setColor(0f, 0f, 0f, 1f)

            // emoji points labels
            emojiPointsTxt = FadingText(
                fontTexture, "font/font.fnt", 13.5f* emojibarWidth / (0.059f* screenHeight),
                0.05f * screenHeight
            )
            // The counter label starts at 0; drawEmojiPoints moves it to each slot and replaces
            // its text every frame.
            emojiPointsTxt.text = "0"
            emojiPointsTxt.setPosition(0f, 0f)
            emojiPointsTxt.setColor(0.6f, 0.6f, 0.6f, 1f) // Gray

            // Create timer ring
            timerRing = CircleBackdrop(0.7818f * screenWidth,
                0.9472f * screenHeight, 0.068f * screenHeight, 0.068f * screenHeight
            )


        }

        /**
         * Draws each key background with its letter label at the matching anchor, then the
         * backspace key and its icon; called inside an open batch.
         */
        private fun drawKeys() {
            for (i in 0..25) {
                backLetters[i].draw(batch)
                letterTxt.setPosition(lettCoords[i][0], lettCoords[i][1])
                letterTxt.drawText(batch, keyLetters[i])
            }

            backspace.draw(batch)
            backspaceSymbol.draw(batch)

        }

        /**
         * Per-frame entry point: rebuilds the layout if needed, clears the screen and, when ready,
         * draws the static parts, advances the state machine, and draws the timer ring with a
         * sweep of 360*(1 - timeLeft/maxTime) degrees, e.g. 90 degrees with 9000 of 12000 ms left.
         */
        override fun render() {

            // A change in the drawing surface size or a restart request from state 8 triggers a
            // full rebuild before anything is drawn.
            if (screenHeight != Gdx.graphics.height
                || screenWidth != Gdx.graphics.width
                || restartRequested) {
                buildLayout()
            }

            // Uses the stored size, which equals the current size because of the rebuild check
            // above.
            Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(0.93f, 0.93f, 0.93f, 1f)

            // While loading is set after an exit request, or before the first build completes,
            // only the cleared screen is shown.
            if (!loading && ready) {
                camera.update() // need to call this in every iteration or it will not update
                batch.setProjectionMatrix(camera.combined)
                batch.begin()
                backCentral.draw(batch)
                menuRect.draw(batch)
                if (soundEnabled) {
                    soundOn.draw(batch)
                } else {
                    soundOff.draw(batch)
                }
                // Adding 0.49 before rounding shows about the next whole second, e.g. 2400 ms
                // shows 3, 2000 ms shows 2, and 400 ms shows 0.
                secondsTxt.drawText(batch, (timeLeft * 0.001f + 0.49f).roundToInt().toString())
                emojiBar.draw(batch)
                // The state machine runs between begin and end because its states draw the word,
                // feedback and arrow into the same batch.
                updateRound()
                drawEmojiPoints()
                percentTxt.draw(batch)
                drawKeys()

                // DRAW RING INFORMATION
                timerRing.draw(batch, 360f * (1f - timeLeft/
                        maxTime.toFloat()))
                batch.end() //end is needed here to perform the rendering
            }
        }

        /**
         * Advances the round by at most one state per frame, except in state 3 where a timeout and
         * a letter tap can both be handled in one call; it must run inside an open batch.
         */
        private fun updateRound() {
            targetWordView.draw(batch, flipMode)
            inputView.draw(batch)
            blinkCursor() // it need to be here, inside the draw routine
            // Every state reads and advances the shared fields; touches are consumed only in
            // states 0, 3 and 6.
            when (state) {
                0 -> {
                    // Only a tap inside the central area starts the first word; taps elsewhere are
                    // ignored until the slot is cleared on a state change.
                    if (touchY != 0) {
                        if (backCentral.isTouched(touchX, touchY)) {
                            inputView.text = ""
                            targetWordView.text = ""
                            ++state
                        }
                    }
                }
                1 -> {
                    // get the next word
                    pickWord()
                    // The time limit is computed after pickWord because it depends on the new
                    // word's length. flipMode is drawn from 1 to 3, since the upper bound 4 is
                    // exclusive.
                    targetWordView.updateScale()
                    // Start the flip animation upside down; state 2 waits until the text reports
                    // that the flip is done.
                    targetWordView.setAngle(180f)
                    targetWordView.flipping = true
                    computeTimeLimit()   // max time depends on the word length
                    flipMode = random.nextInt(1, 4)
                    // Brings the input label back to its home spot above the target word.
                    inputView.moveTo(screenWidth * 0.5f, screenHeight * 0.54f)
                    ++state
                }

                2 -> {
                    // wait until the word is finished sliding into place
                    if (!targetWordView.flipping) {
                        // The countdown starts only once the word is readable, so the flip
                        // animation is not charged to the player.
                        elapsed = SystemClock.uptimeMillis()
                        cursorPhase = 1                // start the blinking cursor
                        ++state
                    }
                }
                // Countdown and typing: checks the timeout, then letter taps, then backspace.
                3 -> {
                    updateCountdown()
                    // start the tic-toc sound when running out of time
                    if (!ticTocStarted && timeLeft <= 3000) {
                        // Starts the warning sound once, at 3000 ms left; the ticTocStarted flag
                        // is set even with sound off so it is not retried each frame.
                        if (soundEnabled) ticToc.play()
                        ticTocStarted = true
                    }
                    // Time is over: the answer counts as wrong
                    if (timeLeft <= 0) {
                        // Clamp so the seconds label and the ring never go below zero.
                        timeLeft = 0
                        correct = false
                        targetWordView.fading = true
                        commentView.setColor(0.733f, 0.043f, 0.007f, 1f)
                        // Removes a lone blinking cursor so it is not left in the answer when the
                        // cursor stops.
                        if (inputView.text == "|") inputView.text = ""
                        timedOut = true         // we have the timeout flag for using it after
                        cursorPhase = 0
                        ++state
                    }
                    // User selected letter by letter, whole key square is the touch cell
                    if (touchY != 0) {
                        // Hit-tests every key; a matched key appends its letter, so at most one
                        // letter is added per touch because the touch is cleared afterwards.
                        for (i in 0..25) {
                            if (backLetters[i].isTouched(touchX, touchY)) {
                                if (inputView.text == "|") inputView.text = ""
                                cursorPhase =  0               // stop the blinking cursor
                                inputView.text = inputView.text + keyLetters[i]
                                inputView.shrinkToFit()
                                // The answer is judged as soon as its length reaches the target's
                                // length; shorter input keeps waiting for more letters or the
                                // timeout.
                                if (inputView.text.length == targetWordView.text.length) {
                                    // The target word is compiled as a regular expression and must
                                    // match the whole input; for a target made only of letters
                                    // this is an exact comparison.
                                    val re = Regex(targetWordView.text)
                                    if (re.matches(inputView.text)) {
                                        // Return true if is accurate
                                        correct = true
                                        targetWordView.fading = true
                                        commentView.setColor(0.023f, 0.701f, 0f, 1f)
                                        if (soundEnabled && ticTocStarted) ticToc.stop()
                                        ++state
                                    } else {
                                        // Return false if is wrong
                                        correct = false
                                        targetWordView.fading = true

                                        commentView.setColor(0.733f, 0.043f, 0.007f, 1f)
                                        if (soundEnabled && ticTocStarted) ticToc.stop()
                                        ++state // advance state
                                    }
                                }
// To avoid bouncing between states when checking for next event
                                touchX = 0
                                touchY = 0
                            }
                        }
                    }

                    // Backspace is checked only if no key consumed the touch this frame.
                    if (touchY != 0) {
                        if (backspace.isTouched(touchX, touchY)) {
                            // Removes the last character; on empty text the result stays empty.
                            inputView.text = inputView.text.dropLast(1)
                            inputView.adjustScale()
// To avoid bouncing between states when checking for next event
                            touchX = 0
                            touchY = 0
                        }
                    }
                }

                // Sound, counting and the animation reset happen once, on the frame the fade-out
                // ends.
                4 -> {
                    // Wait until the word has finished leaving
                    if (!targetWordView.fading) {
                        correctAnimation = 0f
                        if (soundEnabled) {
                            if (correct) correctSound.play() else wrongSound.play()
                        }
                        animPhase = 0
                        ticTocStarted = false
                        // Speed counters go up here, while the answered-word counter changes only
                        // when state 5 ends.
                        tallyResult()
                        ++state
                    }
                }

                // Tints the central area and raises the feedback emoji and comment, then leaves to
                // state 7 after a correct answer or state 6 after a wrong one.
                5 -> {
                    animateBack(correct)
                    // Rises at 15% of the screen height per second, frame-rate independent through
                    // deltaTime.
                    correctAnimation += Gdx.graphics.deltaTime * 0.15f * screenHeight
                    if (correct) {
                        if (correctAnimation > screenHeight * 0.14f) {
                            // Fade runs from 1 to 0 as the rise goes from 0.14 to 0.21 screen
                            // heights, e.g. at 0.175 screen heights the alpha is 0.5; with the
                            // rise speed above that takes about 1.4 s in total.
                            var fade = (screenHeight * 0.21f - correctAnimation) / (screenHeight * 0.07f)
                            if (fade <= 0f) {
                                scores.correctCount += 1
                                scores.goodCount += 1
                                percentTxt.text = "#" + (scores.correctCount + scores.errorCount)
                                backCentral.setColor(1f, 1f, 1f, 1f)
                                // Skips state 6, so after a correct answer the next word comes
                                // without a continue tap.
                                state += 2
                                fade = 0f
                            }
                            commentView.setAlpha(fade)
                            pickFeedbackSprite().setAlpha(fade)
                        }
                    } else {
                        if (correctAnimation > screenHeight * 0.14f) {
                            var fade = (screenHeight * 0.21f - correctAnimation) / (screenHeight * 0.07f)
                            if (fade <= 0f) {
                                scores.errorCount += 1
                                // A wrong answer resets the run of correct answers to zero.
                                scores.goodCount = 0
                                mistakes++
                                percentTxt.text = "#" + (scores.correctCount + scores.errorCount)
                                backCentral.setColor(1f, 1f, 1f, 1f)
                                // Goes to state 6, where the player must tap to continue.
                                state++
                                fade = 0f
                            }
                            pickFeedbackSprite().setAlpha(fade)
                            commentView.setAlpha(fade)
                        }
                    }
                    // the feedback emoji and comment rise while fading out
                    val feedbackSprite = pickFeedbackSprite()
                    // The same sprite is returned by every pickFeedbackSprite call in this round,
                    // so the moved sprite is the one drawn below.
                    feedbackSprite.setPosition(feedbackPos[0], feedbackPos[1] + correctAnimation)
                    pickFeedbackSprite().draw(batch)
                    commentView.setPosition(screenWidth * 0.5f,
                        feedbackPos[1] - screenHeight * 0.025f + correctAnimation)
                    commentView.drawText(batch, feedbackText)
                }

                // Waits for a tap on the arrow or the central area; after the fourth error counted
                // by ResultRules the round ends in state 8 instead of continuing.
                6 -> {

                    continueArrow.draw(batch)
                    // Only evaluate user events on the phases when we have to wait
                    // to the user
                    if (touchY != 0) {
                        if (continueArrow.isTouched(touchX, touchY) || backCentral.isTouched(touchX, touchY)) {
                            if (scores.hasFourErrors()) state = 8 else state++
                        }
                    }
                }

                // Restores the feedback alphas and clears the texts and the timeout flag before
                // the next word is picked in state 1.
                7 -> {
                    pickFeedbackSprite().setAlpha(1f)
                    inputView.text = ""
                    targetWordView.text = ""
                    commentView.setAlpha(1f)
                    feedbackText = ""
                    timedOut = false        // restart flag
                    // Jumps straight to picking, so the start tap of state 0 is needed only once
                    // per game.
                    state = 1
                }

                // Copies the five counters into the shared settings for the results page, starts
                // it, and asks render to rebuild the game on the next frame.
                8 -> {
                    stats.wowEffect.value = scores.wowCount
                    stats.excellentEffect.value = scores.excellentCount
                    stats.neutralEffect.value = scores.averageCount
                    stats.snailEffect.value = scores.snailCount
                    stats.crazyEffect.value = scores.extraCount

                    val myIntent = Intent(appContext, PointsPageEndless::class.java)
                    // The new-task flag is needed because the activity is started from the
                    // application context, not from an activity.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    appContext.startActivity(myIntent)
                    // The rebuild in render calls resetRound and replaces scores, so all counters
                    // and lists start fresh.
                    restartRequested = true

                    state = 0

                }
            }

// If state was just changed, avoiding bouncing to the next state of the machine
            if (state != lastState) {
                touchX = 0
                touchY = 0
            }
            // Recorded after the reset check so the next call can tell whether this frame changed
            // the state.
            lastState = state
        }

        /**
         * Draws the five counters at their bar slots: wow, excellent, average, snail, then extra.
         */
        private fun drawEmojiPoints() {

            // The fifth slot shows extraCount, which goes up with the other four when the answer
            // is rated; errorCount only follows once the comment fades.
            emojiPointsTxt.setPosition(emojiPointsCoords[0][0], emojiPointsCoords[0][1])
            emojiPointsTxt.drawText(batch, scores.wowCount.toString())
            emojiPointsTxt.setPosition(emojiPointsCoords[1][0], emojiPointsCoords[1][1])
            emojiPointsTxt.drawText(batch, scores.excellentCount.toString())

            emojiPointsTxt.setPosition(emojiPointsCoords[2][0], emojiPointsCoords[2][1])
            emojiPointsTxt.drawText(batch, scores.averageCount.toString())

            emojiPointsTxt.setPosition(emojiPointsCoords[3][0], emojiPointsCoords[3][1])
            emojiPointsTxt.drawText(batch, scores.snailCount.toString())

            emojiPointsTxt.setPosition(emojiPointsCoords[4][0], emojiPointsCoords[4][1])
            emojiPointsTxt.drawText(batch, scores.extraCount.toString())

        }

        /**
         * Each blink shows the bar for 600 ms and hides it for 600 ms, a 1.2 s cycle, driven by
         * uptime rather than frame count.
         */
        private fun blinkCursor() {
            // Blink a cursor at the end of the input every 600 ms
            when (cursorPhase) {
                1 -> {
                    inputView.text = inputView.text + "|" // add character...
                    cursorTime = SystemClock.uptimeMillis()
                    ++cursorPhase
                }
                2 -> {
                    if (SystemClock.uptimeMillis() > cursorTime + 600) ++cursorPhase
                }
                3 -> {
                    inputView.text = inputView.text.dropLast(1)
                    cursorTime = SystemClock.uptimeMillis()
                    ++cursorPhase
                }
                4 -> {
                    if (SystemClock.uptimeMillis() > cursorTime + 600) cursorPhase = 1
                }
            }
        }

        /**
         * Sorts a correct answer by the time taken; e.g. with thresholds 1040, 1680 and 2960 ms,
         * an answer after 1500 ms counts as excellent and one after 3000 ms as snail; any wrong or
         * timed-out answer counts as extra.
         */
        private fun tallyResult() {
            // Count the answer by its speed
            if (correct) {
                val difference = maxTime- timeLeft
                if (difference < fastThreshold) {
                    scores.wowCount += 1
                } else if (difference < excellentThreshold) {
                    scores.excellentCount += 1
                } else if (difference < averageThreshold) {
                    scores.averageCount += 1
                } else {
                    scores.snailCount += 1
                }
            } else {
                // word is not correct
                scores.extraCount += 1
            }
        }

        /**
         * Chooses the emoji and, as a side effect, the comment text in feedbackText; the result
         * depends only on correct, timedOut, timeLeft, maxTime and the thresholds, so repeated
         * calls within one round give the same sprite.
         */
        private fun pickFeedbackSprite(): Sprite {
            if (correct) {
                val reached = timeLeft
                val difference = maxTime - reached
                return when {
                    // Answers with under 500 ms left get the close-call emoji before any speed
                    // rule; tallyResult has no such case and still counts them by speed.
                    reached < 500 -> {
                        feedbackText = "OMG So close!"
                        omgEmoji
                    }
                    difference < fastThreshold -> {
                        feedbackText = "WOW timing!!"
                        wowEmoji
                    }
                    difference < excellentThreshold -> {
                        feedbackText = "Excellent timing!"
                        excellentEmoji
                    }
                    difference < averageThreshold -> {
                        feedbackText = "Average timing"
                        neutralEmoji
                    }
                    else -> {
                        feedbackText = "Snail timing"
                        snailEmoji
                    }
                }
            } else {
                // Wrong answers always use the sad emoji; only the text differs between a timeout
                // and a misspelling.
                feedbackText = if (timedOut) "Timeout!" else "Ehmm... No!"
                return sadEmoji
            }
        }

        /**
         * With a true argument the red and blue channels drop (green tint), otherwise green and
         * blue drop (red tint); the phases stop at 2 until state 4 resets animPhase.
         */
        private fun animateBack(scaleBackLetter: Boolean) {
            // Tint the central back green or red and fade back to white
            when (animPhase) {
                0 -> {
                    // Falls 1.5 per second from 1 to 0.65, about 0.23 s, then climbs back at 0.5
                    // per second, 0.7 s.
                    backScale -= Gdx.graphics.deltaTime * 1.5f
                    if (backScale <= 0.65f) {
                        backScale = 0.65f
                        ++animPhase
                    }
                    if (scaleBackLetter) backCentral.setColor(backScale, 1f,
                        backScale, 1f) else backCentral.setColor(1f, backScale, backScale, 1f)
                }
                1 -> {
                    backScale += Gdx.graphics.deltaTime * 0.5f
                    if (backScale >= 1.0f) {
                        backScale = 1f
                        ++animPhase
                    }
                    if (scaleBackLetter) backCentral.setColor(backScale, 1f,
                        backScale, 1f) else backCentral.setColor(1f, backScale, backScale, 1f)
                }
            }

        }

        /**
         * Chooses a random entry from the pool for the current word number and removes it so it is
         * not repeated until the pool is refilled.
         */
        private fun pickWord() {
            // Words 0 to 3 are short and words 4 to 8 are medium; from word 9 on the length cycles
            // short, medium, long by wordCount % 3, e.g. word 9 short, 10 medium, 11 long.
            when (wordCount) {
                in 0..3 -> {
                    // Get a random word
                    val RanWord = random.nextInt(shortWords.size)
                    // The chosen entry's last character is dropped before display; nextInt on an
                    // empty pool would throw, and these first two phases never refill.
                    targetWordView.text = shortWords[RanWord].dropLast(1)
                    shortWords.removeAt(RanWord)
                    wordCount += 1
                }
                in 4..8 -> {
                    val RanWord = random.nextInt(mediumWords.size)
                    targetWordView.text = mediumWords[RanWord].dropLast(1)
                    mediumWords.removeAt(RanWord)
                    wordCount += 1
                }
                else -> {
                    when (wordCount % 3) {
                        0 -> {
                            val RanWord = random.nextInt(shortWords.size)
                            targetWordView.text = shortWords[RanWord].dropLast(1)
                            shortWords.removeAt(RanWord)
                            wordCount += 1
                            // In the mixed phase a pool is reloaded from its file once fewer than
                            // 2 entries remain, so previously used words can come back.
                            if (shortWords.size < 2) {
                                val availableWords = Gdx.files.internal("words/l3to4.txt").readString()
                                shortWords = ArrayList(availableWords.split("\n"))
                            }
                        }
                        1 -> {
                            val RanWord = random.nextInt(mediumWords.size)
                            targetWordView.text = mediumWords[RanWord].dropLast(1)
                            mediumWords.removeAt(RanWord)
                            wordCount += 1
                            if (mediumWords.size < 2) {
                                val availableWords = Gdx.files.internal("words/l5to7.txt").readString()
                                mediumWords = ArrayList(availableWords.split("\n"))
                            }
                        }
                        2 -> {
                            val RanWord = random.nextInt(longWords.size)
                            targetWordView.text = longWords[RanWord].dropLast(1)
                            longWords.removeAt(RanWord)
                            wordCount += 1
                            if (longWords.size < 2) {
                                val availableWords = Gdx.files.internal("words/l8plus.txt").readString()
                                longWords = ArrayList(availableWords.split("\n"))
                            }
                        }
                    }
                }
            }

        }

        /**
         * Sets the three speed thresholds and maxTime for the current target word and fills
         * timeLeft; it must run after pickWord because every value depends on the new word's
         * length.
         */
        private fun computeTimeLimit() {
            /* calculates the maxTime to complete the challenge
            * as word length and the answers given so far */

            var challengeFactor = 1f    // time proportional challenge

            // Shrinks linearly with the number of answered words, from 1 at zero answers to 0.15
            // at 55 or more; e.g. 11 answers give 1 - 0.85*11/55 = 0.83.
            if (scores.errorCount + scores.correctCount  <= 55 )
                   challengeFactor =
                    1f -0.85f*(scores.errorCount + scores.correctCount)/55f
            else challengeFactor = 0.15f

            // For length 4, (4 - 3)^1.3 is 1, so the thresholds are 300+640+100 = 1040,
            // 300+1280+100 = 1680 and 300+2560+100 = 2960 ms; for length 3 the power term is 0,
            // and for shorter words its NaN converts to 0.
            fastThreshold = 300 + (160 * targetWordView.text.length + 100 *
                    (targetWordView.text.length - 3.0).pow(1.3).toInt())
            excellentThreshold = 300 + (320 * targetWordView.text.length
                    + 100 * (targetWordView.text.length - 3.0).pow(1.3).toInt())
            averageThreshold = 300 + (640 * targetWordView.text.length
                    + 100 * (targetWordView.text.length - 3.0).pow(1.3).toInt())

            // Example at the start (factor 1): length 4 gives (2.5*2 + 2*4)*1000 = 13000 ms; after
            // 55 answers (factor 0.15) length 10 gives (2.5*1.15 + 1.8*10*0.15)*1000 = 5575 ms.
            when (targetWordView.text.length) {
                in  0..4 -> {
                    maxTime = (((2.5f * (1f + challengeFactor) +
                            2.0f * targetWordView.text.length * challengeFactor)) * 1000f).toInt()
                }
                in  5..8 -> {
                    maxTime = (((2.5f * (1f + challengeFactor) +
                            2.0f * targetWordView.text.length * challengeFactor)) * 1000f).toInt()
                }
                else -> {
                    maxTime = (((2.5f * (1f + challengeFactor) +
                            1.8f * targetWordView.text.length * challengeFactor)) * 1000f).toInt()
                }
            }
            // Starts the countdown display full, which also resets the ring to an empty sweep.
            timeLeft = maxTime
        }

        /**
         * Uses uptime minus the start stamp, so frame rate does not affect the countdown, and
         * onResume removes paused time by moving elapsed.
         */
        private fun updateCountdown() {
            // countdown happens independently from the App Life cycle thanks to the use of this
            timeLeft = maxTime - (SystemClock.uptimeMillis() -
                    elapsed).toInt()
        }

        /**
         * Called by libGDX when the application is destroyed; it frees the same resources as a
         * rebuild.
         */
        override fun dispose() {
            stopRound()
        }

        /**
         * Guarded by ready so a second call, or a call before the first build, frees nothing
         * twice.
         */
        private fun stopRound() {
            if (ready) {
                batch.dispose()           // dispose the batch
                disposeLabels(secondsTxt, inputView,
                    letterTxt, commentView, percentTxt, emojiPointsTxt)
                disposeTargets(targetWordView)
                // The warning sound is stopped only when sound is on, since touchDown already
                // stops it when sound is turned off.
                if (soundEnabled) ticToc.stop()
                assets.dispose()
                timerRing.dispose()
                ready = false
            }
        }

        /**
         * Frees each given label in order.
         */
        private fun disposeLabels(vararg labels: FadingText) {
            for (label in labels) label.dispose()
        }

        /**
         * Frees each given flipping label in order.
         */
        private fun disposeTargets(vararg targets: FlippingText) {
            for (target in targets) target.dispose()
        }

        /**
         * Loads a texture synchronously with linear filtering and returns a sprite centred on the
         * given point with the given size.
         */
        private fun loadSprite(
            assetFileName: String,
            middleX: Float, middleY: Float, width: Float, height: Float,
        ): Sprite {
            val texturePolicy = TextureLoader.TextureParameter() // create texture parameter
            texturePolicy.minFilter = Texture.TextureFilter.Linear
            texturePolicy.magFilter = Texture.TextureFilter.Linear
            // The texture becomes owned by the asset manager, so assets.dispose in stopRound frees
            // it.
            assets.load(assetFileName, Texture::class.java, texturePolicy) // queue the texture for loading
            assets.finishLoading()    // now wait until is loaded
            val texture = assets.get(assetFileName, Texture::class.java)
            val sprite = Sprite(texture)
            // Converts centre to corner, e.g. centre (500, 900) with size 200x100 puts the
            // sprite's bottom-left at (400, 850).
            sprite.setBounds(middleX - width * 0.5f, middleY - height * 0.5f, width, height)
            return sprite
        }

        // store the touch and handle the sound buttons
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            // Stores the touch for updateRound, which consumes it on the next frame, and toggles
            // the sound setting when the visible sound icon is hit.
            touchX = screenX
            touchY = screenY
            if (soundEnabled) {
                if (soundOn.isTouched(touchX, touchY)) {
                    stats.sound.value = false
                    soundEnabled = false
                    if (ticTocStarted) ticToc.stop()
                    // Returning here keeps the next check from seeing the sound just turned off
                    // and hitting the off icon at the same spot, which would turn it straight back
                    // on.
                    return true
                }
            }
            if (!soundEnabled) {
                if (soundOff.isTouched(touchX, touchY)) {
                    stats.sound.value = true
                    soundEnabled = true
                }
            }
            return true
        }

        /**
         * Only touchDown is used; every other input event is reported as not handled.
         */
        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean = false
        override fun mouseMoved(screenX: Int, screenY: Int): Boolean = false
        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean = false
        override fun keyTyped(character: Char): Boolean = false
        override fun keyDown(keycode: Int): Boolean = false
        override fun keyUp(keycode: Int): Boolean = false
        override fun scrolled(amount: Int): Boolean = false
    }
}
