/*
 * Shows an end-of-level summary screen built entirely in code on top of a fixed layout. onCreate
 * sizes the container from the screen height, prepares a SoundPool with the "correct" sound, then
 * adds a header and a rows area that populateRows fills with per-category points, a total, three
 * empty stars and two navigation buttons. populateRows also writes the level result into the
 * shared Settings progress. Once the stars are laid out, animateStars starts a polling background
 * thread that posts star swaps and sounds to the UI thread. The volatile stopped flag, set by
 * onDestroy and onBackPressed, ends that thread and makes already-posted updates do nothing.
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout

// Level summary page: builds a points table per answer category and reveals up to three
// stars one by one, playing the "correct" sound as each star appears.
class PointsPageStory : Activity() {

    private lateinit var progress: Settings
    private lateinit var buttons: ButtonFactory
    /**
     * Filled in onCreate before any layout call, because scaleToScreen multiplies by it and
     * returns 0 while it is still 0.
     */
    private var screenHeight = 0f

    private lateinit var soundPool: SoundPool
    private var correctSoundId = 0
    /**
     * Shared between the animation thread, which advances it, and the star sequence. Reaching 3
     * ends the loop, and it returns to 0 when the loop ends without a stop.
     */
    private var step = 0
    @Volatile private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pointspage_story)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels.toFloat()
        val screenWidth = metrics.widthPixels.toFloat()

        progress = Settings.getInstance(this)
        buttons = ButtonFactory(this)

        @Suppress("DEPRECATION")
        soundPool = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            SoundPool.Builder().setMaxStreams(3).setAudioAttributes(attrs).build()
        } else {
            SoundPool(3, AudioManager.STREAM_MUSIC, 0)
        }
        correctSoundId = soundPool.load(this, R.raw.correct, 1)

        val sl = findViewById<RelativeLayout>(R.id.pointsStoryLay)
        val lp = sl.layoutParams
        // The height is 524 × 0.001458 × screen height, about 0.764 of the screen. For example, a
        // 2000 px high screen gives 1527 px.
        lp.height = scaleToScreen(524f).toInt()
        // In landscape the width is scaled from the height (480 gives about 0.7 × height). In
        // portrait it is 90% of the screen width, e.g. 1080 px becomes 972.
        lp.width = if (screenWidth > screenHeight) scaleToScreen(480f).toInt() else (0.9f * screenWidth).toInt()
        sl.layoutParams = lp

        // currentLevel is shown plus one, so a stored 0 reads "Level 1 summary".
        val headerId = addHeader(sl, "Level " + (progress.currentLevel.value + 1) + " summary")

        val rowsLayout = RelativeLayout(this)
        val pa = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pa.addRule(RelativeLayout.BELOW, headerId)
        rowsLayout.layoutParams = pa
        // A generated id is needed so that rules in other views can refer to this layout.
        rowsLayout.id = View.generateViewId()
        sl.addView(rowsLayout)
        populateRows(rowsLayout)
    }

    private fun populateRows(rowsLayout: RelativeLayout) {
        buttons.addAnchor(rowsLayout)
        // Each category count is weighted: ×4, ×3, ×2, ×1 and ×(-2). For example, 5 wow answers
        // give 20 points, and 3 wrong ones give -6.
        val wow = progress.wowSound.value * 4
        val excellent = progress.excellentSound.value * 3
        val neutral = progress.neutralSound.value * 2
        val snail = progress.snailSound.value * 1
        val sad = progress.wrongSound.value * (-2)

        // Each row is placed below the previous row's id, so the rows must be created in this
        // order. The first row anchors to 0.
        val wowRow = buttons.addLabeledRow(rowsLayout, 0, progress.wowSound.value.toString() + " ", "emojis/wow.png", ".........x4 =" + formatPoints(wow) + " points", 0f)
        val excRow = buttons.addLabeledRow(rowsLayout, wowRow.id, progress.excellentSound.value.toString() + " ", "emojis/excellent.png", ".........x3 =" + formatPoints(excellent) + " points", 0f)
        val neuRow = buttons.addLabeledRow(rowsLayout, excRow.id, progress.neutralSound.value.toString() + " ", "emojis/neutral.png", ".........x2 =" + formatPoints(neutral) + " points", 0f)
        val snaRow = buttons.addLabeledRow(rowsLayout, neuRow.id, progress.snailSound.value.toString() + " ", "emojis/snail.png", ".........x1 =" + formatPoints(snail) + " points", 0f)
        val sadRow = buttons.addLabeledRow(rowsLayout, snaRow.id, progress.wrongSound.value.toString() + " ", "emojis/sad.png", ".....x(-2) =" + formatPoints(sad) + " points", 0f)

        // The total is the sum of the five weighted values. With counts 2, 1, 0, 1, 1 it is 8 + 3
        // + 0 + 1 − 2 = 10 points.
        val total = "Total..............." + (wow + excellent + neutral + snail + sad) + " points"
        val totalView = buttons.addRelativeView(buttons.typeText, rowsLayout, 0,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            0f, 0f, 0f, 0f, 20f, 0f, 0f, 0f, 0f, 0f, 0f, arrayOf(intArrayOf(RelativeLayout.BELOW, sadRow.id), intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)),
            "transp", null, total, 24f, null, 0, null, null, null) {}

        val objView = buttons.addRelativeView(buttons.typeText, rowsLayout, 0,
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            0f, 0f, 0f, 0f, 30f, 0f, 0f, 0f, 0f, 0f, 0f, arrayOf(intArrayOf(RelativeLayout.BELOW, totalView.id), intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)),
            "transp", null, "Objective achieved!", 30f, null, 0, null, null, null) {}

        val starLay = buttons.addRowLayout(rowsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            0f, 0f, 0f, 0f, 15f, 0f, 0f, arrayOf(intArrayOf(RelativeLayout.BELOW, objView.id), intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)))
        val star1 = buttons.addLinearView(buttons.typeImage, starLay, 0, 0, 0f, 0f, 50f, 0f, 0f, 15f, 0f,
            "drawables/star_empty.png", null, null, 0f, null, 0, null) {}
        val star2 = buttons.addLinearView(buttons.typeImage, starLay, 0, 0, 0f, 0f, 50f, 0f, 0f, 15f, 0f,
            "drawables/star_empty.png", null, null, 0f, null, 0, null) {}
        val star3 = buttons.addLinearView(buttons.typeImage, starLay, 0, 0, 0f, 0f, 50f, 0f, 0f, 0f, 0f,
            "drawables/star_empty.png", null, null, 0f, null, 0, null) {}

        // Store this level's result and unlock the next level
        val stars = if (progress.wrongSound.value >= 3) 3 else progress.wrongSound.value
        progress.levelSlots[progress.currentLevel.value].value = stars
        val next = progress.currentLevel.value + 1
        // Only a next slot still holding -2 is changed, to -1. A slot that already has a value is
        // left as is, and nothing changes past index 15.
        if (next <= 15 && progress.levelSlots[next].value == -2) progress.levelSlots[next].value = -1

        val vto = star3.viewTreeObserver
        if (vto.isAlive) {
            // The listener removes itself on its first call, so animateStars runs once, after
            // star3 has been laid out, and not on every later layout pass.
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    star3.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    animateStars(star1 as ImageView, star2 as ImageView, star3 as ImageView)
                }
            })
        }

        buttons.addRelativeView(buttons.typeText, rowsLayout, buttons.slotLeftRow, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 50f, 0f, 0f, 25f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null,
            "Repeat", 20f, null, 0, null, null, null) {
            // This reuses the activity's own launch intent, so any extras it already carries go
            // along with the new "from" extra.
            intent.setClass(applicationContext, ObjectivePageStory::class.java)
            intent.putExtra("from", "points")
            startActivity(intent)
            finish()
        }
        buttons.addRelativeView(buttons.typeText, rowsLayout, buttons.slotRightRow, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 50f, 0f, 0f, 25f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null,
            "Next Level", 20f, null, 0, null, null, null) {
            val next = Intent()
            // At level 15 or above the button does nothing, so currentLevel never goes past 15
            // here. It is raised before ObjectivePageStory starts, which means that page sees the
            // new level.
            if (progress.currentLevel.value < 15) {
                progress.currentLevel.value = progress.currentLevel.value + 1
                next.setClass(applicationContext, ObjectivePageStory::class.java)
                next.putExtra("from", "points")
                startActivity(next)
                finish()
            }
        }
    }

    private fun animateStars(s1: ImageView, s2: ImageView, s3: ImageView) {
        Thread {
            // All three reveal times are measured from this single start time. The stars are due
            // after more than 700, 1200 and 1700 ms, and each is seen within about one 100 ms
            // sleep of its time.
            val base = android.os.SystemClock.uptimeMillis()
            var elapsed: Long
            // This runs off the UI thread, so image changes and sounds are posted with
            // runOnUiThread; step moves on right after posting, not after the star is drawn. A
            // posted star that runs after the page closed shows and plays nothing.
            while (step != 3 && !stopped) {
                when (step) {
                    0 -> {
                        elapsed = android.os.SystemClock.uptimeMillis()
                        if (elapsed > base + 700 && !stopped) {
                            runOnUiThread {
                                if (stopped) return@runOnUiThread
                                buttons.loadImage(s1, "drawables/star.png")
                                soundPool.play(correctSoundId, 1f, 1f, 0, 0, 1f)
                            }
                            // With 2 or 3 wrong answers the sequence stops after the first star.
                            // With any other count it goes on to the second.
                            if (progress.wrongSound.value == 2 || progress.wrongSound.value == 3) step = 3 else step++
                        }
                    }
                    1 -> {
                        elapsed = android.os.SystemClock.uptimeMillis()
                        if (elapsed > base + 1200 && !stopped) {
                            runOnUiThread {
                                if (stopped) return@runOnUiThread
                                buttons.loadImage(s2, "drawables/star.png")
                                soundPool.play(correctSoundId, 1f, 1f, 0, 0, 1f)
                            }
                            // With exactly 1 wrong answer the sequence stops after two stars.
                            // Otherwise the third star follows. For example, a count of 0 shows
                            // all three.
                            if (progress.wrongSound.value == 1) step = 3 else step++
                        }
                    }
                    2 -> {
                        elapsed = android.os.SystemClock.uptimeMillis()
                        if (elapsed > base + 1700 && !stopped) {
                            runOnUiThread {
                                if (stopped) return@runOnUiThread
                                buttons.loadImage(s3, "drawables/star.png")
                                soundPool.play(correctSoundId, 1f, 1f, 0, 0, 1f)
                            }
                            step++
                        }
                    }
                }
                // This pause keeps the loop polling the clock rather than spinning. An interrupt
                // is only printed, and the loop carries on.
                try { Thread.sleep(100) } catch (e: InterruptedException) { e.printStackTrace() }
            }
            // The step is left at its final value if the page was stopped. Otherwise it is reset
            // so a later call starts again from the first star.
            if (!stopped) step = 0
        }.start()
    }

    private fun formatPoints(value: Int): String {
        // Padding keeps the numbers roughly aligned after the dotted labels: 5 becomes "   5", 12
        // becomes " 12", and -4 becomes " -4".
        if (value < 0) return " $value"
        return if (value < 10) "   $value" else " $value"
    }

    override fun onDestroy() {
        // The flag is set before the pool is released, so star updates that are still queued
        // return early instead of calling play on a released SoundPool.
        stopped = true
        super.onDestroy()
        soundPool.release()
    }

    private fun scaleToScreen(value: Float): Float = value * 0.001458f * screenHeight

    // Back also flags the exit in the game progress
    public override fun onBackPressed() {
        // Stopping here ends the star thread before the page closes.
        stopped = true
        progress.exitCommand.value = true
        super.onBackPressed()
    }

    // Blue title bar with a back arrow that also flags the exit; returns the bar's id
    private fun addHeader(parent: RelativeLayout, title: String): Int {
        val headerLay = RelativeLayout(this)
        // The bar height is scaled with the screen height, like the container. For example, 45
        // becomes about 131 px on a 2000 px screen.
        val headerParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleToScreen(45f).toInt())
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        headerLay.setBackgroundColor(Color.parseColor("#2d9cb4"))
        headerLay.layoutParams = headerParams
        headerLay.id = View.generateViewId()
        val back = buttons.addRelativeView(buttons.typeImage, headerLay, 0, -100, -100, 46.25f, 37f, 0f, 3f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f,
            arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_LEFT, 0), intArrayOf(RelativeLayout.CENTER_VERTICAL, 0)),
            "drawables/backarrow.png", null, null, 0f, null, 0, null, null, true) {
            // The arrow sets the same exit flag as the system back button, but unlike
            // onBackPressed it does not set stopped. Stopping then waits for onDestroy.
            progress.exitCommand.value = true
            finish()
        }
        buttons.addRelativeView(buttons.typeText, headerLay, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 0f, 15f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            arrayOf(intArrayOf(RelativeLayout.END_OF, back.id), intArrayOf(RelativeLayout.CENTER_VERTICAL, 0)),
            "transp", null, title, 22f, "#ffffff", 0, null, null, null) {}
        parent.addView(headerLay)
        // onCreate uses the returned id to place the rows area below the bar.
        return headerLay.id
    }
}
