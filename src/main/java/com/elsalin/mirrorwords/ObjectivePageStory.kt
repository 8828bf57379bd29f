/*
 * Shows the goal of the current story level in a panel and, based on the "from" extra, offers
 * either Start or, after a failed attempt, a Failed! label with Repeat Level. onCreate reads the
 * display size before anything calls scaleDp and sizes the panel taller when from contains "fail".
 * It builds the title bar from Settings.currentLevel, then fills a content layout below it through
 * ButtonFactory, using ResultRules for the goal text and getFontSize for its size. Start either
 * just closes this page or launches ModeStory, depending on whether from contains "points".
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout

class ObjectivePageStory : Activity() {
    private var screenHeight = 0f
    private lateinit var gameState: Settings
    private lateinit var buttons: ButtonFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.objectivepage_story)

        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels.toFloat()
        val screenWidth = metrics.widthPixels
        gameState = Settings.getInstance(this)
        buttons = ButtonFactory(this)

        // Main container
        val objPage = findViewById<RelativeLayout>(R.id.objectiveStoryLay)
        // The extra is required: if the intent carries no "from" string, !! throws a
        // NullPointerException and the page fails to open.
        val from = intent.getStringExtra("from")!!
        // containsMatchIn matches anywhere in the string, so any from value containing "fail"
        // takes the failed layout; that layout adds an extra row, hence the larger factor.
        val fontFactor = if (Regex("fail").containsMatchIn(from)) 18.2f else 15.0f
        val parms = objPage.layoutParams
        // At 1920 px height, the fail case gives 20 × 18.2 = 364 units ≈ 1018 px, and the normal
        // case gives 300 units ≈ 839 px.
        parms.height = scaleDp(20 * fontFactor).toInt()
        parms.width = (if (screenWidth > screenHeight) scaleDp(600f) else screenWidth * 0.9f).toInt()
        objPage.layoutParams = parms

        // A stored currentLevel of 0 is shown as "Level 1".
        val titleBarId = addTitleBar(objPage, "Level " + (gameState.currentLevel.value + 1))

        // Content area
        val contentLay = RelativeLayout(this)
        run {
            val p = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            p.addRule(RelativeLayout.BELOW, titleBarId)
            contentLay.layoutParams = p
        }
        contentLay.id = View.generateViewId()
        objPage.addView(contentLay)
        buttons.addAnchor(contentLay)

        val titleTextV = buttons.addRelativeView(
            buttons.typeText, contentLay,
            width = -2, height = -2, topMargin = 30f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.ALIGN_PARENT_TOP, 0),
                intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
            ),
            backImg = "transp", text = "Level goal:", textSize = 27f,
            onClick = {}
        )

        // Level goal description
        val rulesHandler = ResultRules()
        // The same currentLevel value selects both the goal text from ResultRules and the font
        // size, so the two always describe the same level.
        buttons.addRelativeView(
            buttons.typeText, contentLay,
            width = -1, fallbackSize = 80f, topMargin = 10f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.BELOW, titleTextV.id),
                intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
            ),
            backImg = "transp", backColor = "#d9ecf0",
            text = rulesHandler.describeRule(gameState.currentLevel.value),
            textSize = getFontSize(gameState.currentLevel.value),
            onClick = {}
        )

        if (Regex("fail").containsMatchIn(from)) {
            // Placed below the id getLastChildId() gives at this point, so its position depends on
            // which views were added to the factory before this call.
            buttons.addRelativeView(
                buttons.typeText, contentLay,
                width = -2, height = -2, topMargin = 20f,
                rules = arrayOf(
                    intArrayOf(RelativeLayout.BELOW, buttons.getLastChildId()),
                    intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
                ),
                backImg = "transp", text = "Failed!", textSize = 33f, textColor = "#ff4422",
                onClick = {}
            )

            // Repeat Level only closes this page, returning to the activity below it in the back
            // stack without starting ModeStory.
            buttons.addRelativeView(
                buttons.typeText, contentLay,
                slot = buttons.slotBottom,
                fallbackSize = 50f, topMargin = 25f,
                text = "Repeat Level", textSize = 23f,
                onClick = { finish() }
            )
        } else {
            buttons.addRelativeView(
                buttons.typeText, contentLay,
                slot = buttons.slotBottom,
                fallbackSize = 50f, topMargin = 25f,
                text = "Start", textSize = 23f,
                onClick = { clickStart(from) }
            )
        }
    }

    /**
     * A from value containing "points" just closes this page. Any other value launches ModeStory
     * and then closes this page, so Back from the game skips it.
     */
    private fun clickStart(from: String) {
        if (Regex("points").containsMatchIn(from)) {
            finish()
        } else {
            val i = Intent()
            i.setClass(applicationContext, ModeStory::class.java)
            startActivity(i)
            finish()
        }
    }

    // Scales a design size relative to the screen height
    private fun scaleDp(n: Float): Float = n * 0.001458f * screenHeight

    /**
     * System Back sets exitCommand just like the arrow does, so both exits leave the same
     * state in Settings.
     */
    override fun onBackPressed() {
        gameState.exitCommand.value = true
        super.onBackPressed()
    }

    /**
     * Builds a title bar 45 design units tall, with the back arrow at the left and a white title
     * after it. Returns the bar id for the caller's BELOW rule.
     */
    private  fun addTitleBar(background: RelativeLayout, title: String): Int {
        val titleLay = RelativeLayout(this)
        val barHeight = scaleDp(45f)
        run {
            val p = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight.toInt())
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            p.addRule(RelativeLayout.CENTER_HORIZONTAL)
            titleLay.setBackgroundColor(Color.parseColor("#2d9cb4"))
            titleLay.layoutParams = p
        }
        titleLay.id = View.generateViewId()

        // Both this click and onBackPressed set exitCommand, so a change to one exit must be
        // mirrored in the other.
        val goBackB = buttons.addRelativeView(
            buttons.typeImage, titleLay,
            defaultSize = 46.25f, fallbackSize = 37f, startMargin = 3f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.ALIGN_PARENT_LEFT, 0),
                intArrayOf(RelativeLayout.CENTER_VERTICAL, 0)
            ),
            backImg = "drawables/backarrow.png",
            clickable = true,
            onClick = {
                gameState.exitCommand.value = true
                finish()
            }
        )

        buttons.addRelativeView(
            buttons.typeText, titleLay,
            width = -2, height = -2, startMargin = 15f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.END_OF, goBackB.id),
                intArrayOf(RelativeLayout.CENTER_VERTICAL, 0)
            ),
            backImg = "transp", text = title, textSize = 22f, textColor = "#ffffff",
            onClick = {}
        )
        background.addView(titleLay)
        return titleLay.id
    }

    /**
     * Levels 0 and 1 get 23, levels 9 through 14 get 19, and every other level, including negative
     * or unlisted ones, falls to else and gets 20; for example, level 5 gives 20f.
     */
    private fun getFontSize(level: Int): Float {
        val fontSize = when(level) {
            0 -> 23f
            1 -> 23f
            9 -> 19f
            10 -> 19f
            11 -> 19f
            12 -> 19f
            13 -> 19f
            14 -> 19f
            else -> 20f
        }
        return fontSize
    }
}
