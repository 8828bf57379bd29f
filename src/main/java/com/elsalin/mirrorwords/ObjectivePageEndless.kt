/*
 * Shows the rules screen for survival mode as a fixed-size panel and lets the player either start
 * the mode or go back. onCreate reads the display size first, because every design size passes
 * through scaleDp, which depends on screenHeight. It then sizes the panel and builds the title
 * bar. Next it places the rule texts and a Start button through ButtonFactory into a content
 * layout anchored below that bar. Start opens ModeEndless and closes this page, while the title
 * bar's back arrow sets exitCommand in Settings and closes it.
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout

class ObjectivePageEndless : Activity() {
    /**
     * Stays 0 until onCreate reads the display metrics, so any scaleDp call made before that
     * returns 0.
     */
    private var screenHeight = 0f
    private lateinit var gameState: Settings
    private lateinit var buttons: ButtonFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.objectivepage_endless)

        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels.toFloat()
        val screenWidth = metrics.widthPixels
        gameState = Settings.getInstance(this)
        buttons = ButtonFactory(this)

        // Main container
        val objPage = findViewById<RelativeLayout>(R.id.objectiveEndlessLay)
        val parms = objPage.layoutParams
        // On a 1920 px tall display, 320 design units give 320 × 0.001458 × 1920 ≈ 895.8,
        // truncated to 895 px.
        parms.height = scaleDp(320f).toInt()
        // Landscape screens get a width scaled from height: 600 units is about 1679 px at 1920 px
        // height. Portrait screens take 90% of the width, for example 972 px on a 1080 px wide
        // screen.
        parms.width = (if (screenWidth > screenHeight) scaleDp(600f) else screenWidth * 0.9f).toInt()
        objPage.layoutParams = parms

        // The returned id is what lets the content layout be placed below the bar; addTitleBar
        // itself adds the bar to objPage.
        val titleBarId = addTitleBar(objPage, "Survival mode")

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

        // Width and height -2 equal WRAP_CONTENT, and the returned view's id is used to anchor the
        // rules text below this heading.
        val titleTextV = buttons.addRelativeView(
            buttons.typeText, contentLay,
            width = -2, height = -2, topMargin = 30f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.ALIGN_PARENT_TOP, 0),
                intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
            ),
            backImg = "transp", text = "Survival mode:", textSize = 27f,
            onClick = {}
        )

        // Width -1 equals MATCH_PARENT, so the rules box spans the panel width.
        buttons.addRelativeView(
            buttons.typeText, contentLay,
            width = -1, fallbackSize = 100f, topMargin = 10f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.BELOW, titleTextV.id),
                intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
            ),
            backImg = "transp", backColor = "#d9ecf0",
            text = "• Survive for as long as you can\n• Max 3 errors are allowed\n• Answer time will progressively\ndecrease",
            textSize = 19f,
            onClick = {}
        )

        buttons.addRelativeView(
            buttons.typeText, contentLay,
            slot = buttons.slotBottom,
            fallbackSize = 50f, topMargin = 25f,
            text = "Start", textSize = 23f,
            onClick = { clickStart() }
        )
    }

    /**
     * Calling finish() after startActivity removes this page from the back stack, so leaving
     * ModeEndless does not come back here.
     */
    private fun clickStart() {
        val i = Intent()
        i.setClass(applicationContext, ModeEndless::class.java)
        startActivity(i)
        finish()
    }

    // Scales a design size relative to the screen height
    private fun scaleDp(n: Float): Float = n * 0.001458f * screenHeight

    /**
     * Builds a colored bar 45 design units tall pinned to the top of background, with the back
     * arrow at the left and the title after it. Returns the bar's generated id for BELOW rules.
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
        // The id is generated before returning so the caller's BELOW rule has a real id to point
        // at.
        titleLay.id = View.generateViewId()

        // Sets the exitCommand flag before finishing. Start leaves that flag untouched, so
        // only this exit records it.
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

        // Placed after the arrow through END_OF, so the arrow must be created first to have an id
        // to refer to.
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
}
