package com.elsalin.mirrorwords

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout

//This is the fail page, shown when the user failed a level.
class FailPage : Activity() {
    //Outputs the page components
    private lateinit var buttonFactory: ButtonFactory
    //Holds game state
    private lateinit var progressStore: Settings
    /**
     * Read by scaleToScreen. It stays 0 until onCreate sets it, so any scaling done before that
     * yields 0.
     */
    private var screenHeight: Float = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pointspage_story)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        // This must be set before the first scaleToScreen call below, because every size on the
        // page is derived from it.
        screenHeight = metrics.heightPixels.toFloat()
        val screenWidth = metrics.widthPixels

        //Gets instance to the current game state.
        progressStore = Settings.getInstance(this)

        //Creates the object that is used to build the buttons
        buttonFactory = ButtonFactory(this)

        //Sets the window properties for the dialog page
        val layoutPage = findViewById<RelativeLayout>(R.id.pointsStoryLay)
        val lpPage = layoutPage.layoutParams

        // Height follows screen height only. On a 1920 px high screen, 230 becomes 230 * 0.001458
        // * 1920 ≈ 643.85, which toInt truncates to 643 px.
        lpPage.height = scaleToScreen(230f).toInt()
        // In landscape the width is a fixed value scaled by height. In portrait it takes 90% of
        // the screen width so the page fits across.
        lpPage.width = if (screenWidth > screenHeight) {
            scaleToScreen(480f).toInt()
        } else {
            (screenWidth * 0.90f).toInt()
        }

        lpPage.width = if (screenWidth > screenHeight) {
            scaleToScreen(480f).toInt()
        } else {
            (screenWidth * 0.90f).toInt()
        }

        // Reassigning the params makes the layout pick up the new size.
        layoutPage.layoutParams = lpPage
        //Adds the header bar with the correct title and stylings.
        val headerId = addHeaderBar(layoutPage, "")
        val pointsLayout = RelativeLayout(this)
        val lpPL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // BELOW needs the header's id, which addHeaderBar assigns before returning it.
        lpPL.addRule(RelativeLayout.BELOW, headerId)

        pointsLayout.layoutParams = lpPL
        pointsLayout.id = View.generateViewId()
        layoutPage.addView(pointsLayout)//adds the content layout below the header
        buttonFactory.addAnchor(pointsLayout)

        //Adds content of the page
        buttonFactory.addRelativeView(
            type = buttonFactory.typeText,
            parent = pointsLayout,
            width = RelativeLayout.LayoutParams.WRAP_CONTENT,
            height = RelativeLayout.LayoutParams.WRAP_CONTENT,
            startMargin = 20f,
            topMargin = 20f,
            endMargin = 20f,
            rules = arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_TOP, 0), intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)), backImg = "transp",
            text = "Level failed!\nToo many errors",
            textSize = 27f,
            onClick = FailPageNoopAction
        )
        buttonFactory.addRelativeView(
            type = buttonFactory.typeText,
            parent = pointsLayout,
            slot = buttonFactory.slotBottom,
            fallbackSize = 50f,
            topMargin = 30f,
            text = "Repeat Level",
            textSize = 20f,
            onClick = object : () -> Unit {
                override fun invoke() {
                    openObjectives()
                }

                //Opens the objective page again to repeat the level.
                private fun openObjectives() {
                    // This reuses the intent that started this page, so its extras carry over.
                    // Only the target class changes, and "from" is set to "points".
                    intent.setClass(applicationContext, ObjectivePageStory::class.java)
                    intent.putExtra("from", "points")
                    startActivity(intent)
                    // Closes the fail page so that going back from the objective page does not
                    // return here.
                    finish()
                }
            }
        )
    }

    /**
     * Converts a design value to pixels in proportion to screen height; screen width plays no
     * part.
     */
    private fun scaleToScreen(dpVal: Float): Float {
        return dpVal * 0.001458f * screenHeight
    }

    //Sets the exit flag before going back.
    override fun onBackPressed() {
        // The flag is set before super, which finishes the page. The dismiss button sets the same
        // flag, so both ways out leave the same game state.
        progressStore.exitCommand.value = true

        super.onBackPressed()
    }

    /* Adds the header Bar of the dialog page.
    @parent = layout the header bar is added to.
    @actionText = text to be displayed as the header.*/
    private fun addHeaderBar(parent: RelativeLayout, actionText: String): Int {
        val headerBar = RelativeLayout(this)
        // The header is 45 scaled units high, about 125 px on a 1920 px high screen.
        val hbP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleToScreen(45f).toInt())
        hbP.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        hbP.addRule(RelativeLayout.CENTER_HORIZONTAL)
        headerBar.setBackgroundColor(Color.parseColor("#2d9cb4"))
        headerBar.layoutParams = hbP
        headerBar.id = View.generateViewId()

        //Adds dismiss button
        val dismissButton = buttonFactory.addRelativeView(
            type = buttonFactory.typeImage,
            parent = headerBar,
            defaultSize = 46.25f,
            fallbackSize = 37f,
            startMargin = 3f,
            rules = arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_LEFT, 0), intArrayOf(
                RelativeLayout.CENTER_VERTICAL, 0)), backImg = "drawables/backarrow.png",
            clickable = true,
            onClick = object : () -> Unit {
                override fun invoke() {
                    dismissAndClose()
                }

                //Sets the exit flag and closes the dialog page
                private fun dismissAndClose() {
                    // Same flag as the back key path, set before the page closes.
                    progressStore.exitCommand.value = true
                    finish()
                }
            }
        )

        //Adds a text view to the header that is placed after the dismiss button.
        buttonFactory.addRelativeView(
            type = buttonFactory.typeText,
            parent = headerBar,
            width = RelativeLayout.LayoutParams.WRAP_CONTENT,
            height = RelativeLayout.LayoutParams.WRAP_CONTENT,
            startMargin = 15f,
            rules = arrayOf(intArrayOf(RelativeLayout.END_OF, dismissButton.id), intArrayOf(
                RelativeLayout.CENTER_VERTICAL, 0)), backImg = "transp",
            text = actionText,
            textSize = 22f, textColor = "#ffffff",
            onClick = FailPageSkipAction
        )

        parent.addView(headerBar)

        return headerBar.id
    }
}
