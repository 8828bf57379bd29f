/*
 * Shows a level-select screen: a title bar with a back arrow, then a grid with one button per
 * level slot from the shared Settings. A slot value of -1 starts the level directly, while a value
 * from 0 to 3 first asks whether to replay. Both routes set currentLevel and open
 * ObjectivePageStory with a "from" extra. onCreate snapshots every slot value into memLevels.
 * onResume reloads the image of each button whose slot no longer matches that snapshot.
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout

class StoryBlocks : Activity() {
    private var screenHeight: Float = 0.0f
    private lateinit var progress: Settings
    private lateinit var blockBuilder: LevelGrid
    /**
     * Snapshot of the slot values at creation, indexed like levelSlots and blockViews. It is not
     * updated afterwards, so a slot that has changed is reloaded on every later resume.
     */
    private lateinit var memLevels: Array<Int?>
    /**
     * Keeps the button built for each level so onResume can reload its image by index.
     */
    private lateinit var blockViews: Array<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.storyblocks)

        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Must be set before addTitleBar, whose sizes come from dpToPx.
        this.screenHeight = displayMetrics.heightPixels.toFloat()

        this.progress = Settings.getInstance(this)
        // Created before addTitleBar, which reads its imageType and textType.
        this.blockBuilder = LevelGrid(this)
        // The 0 fill only sizes the array; the loop below copies in the real values.
        memLevels = Array(progress.levelSlots.size) { 0 }
        for (i in memLevels.indices) {
            memLevels[i] = progress.levelSlots[i].value
        }

        val layout = this.findViewById<RelativeLayout>(R.id.storyBlocksLay)
        val titleBarId = this.addTitleBar(layout, "Select Level")

        val blockInnerLay = RelativeLayout(this)
        val innerParams = RelativeLayout.LayoutParams(-1, -2)
        // BELOW keeps the grid under the title bar.
        innerParams.addRule(RelativeLayout.BELOW, titleBarId)
        blockInnerLay.setLayoutParams(innerParams)
        blockInnerLay.setId(View.generateViewId())
        layout.addView(blockInnerLay)

        var blocks = blockBuilder.addGridLayout(
            blockInnerLay, -2, -2, 0.0f, 0.0f,
            0.0f, 0.0f, 80.0f, 0.0f, 0.0f, arrayOf(
                intArrayOf(10, 0),
                intArrayOf(14, 0)
            )
        )
        // Placeholders, each replaced by the button built for that index in the loop below.
        blockViews = Array(memLevels.size) { _ -> View(this) }

        for (i in 0 until memLevels.size) {
            val textType = blockBuilder.textType
            var leftMargin = 15.0f
            // Indices 0, 4, 8 and so on get no left margin and the rest get 15; for example, index
            // 5 gets 15.
            if (i % 4 == 0) {
                leftMargin = 0.0f
            }
            val level = i
            blockViews[i] = blockBuilder.addLevelButton(
                textType, blocks, 80.0f, 80.0f, 80.0f, i, leftMargin, 0.0f,
                0.0f, 20.0f
            ) {
                // Reads the slot at tap time, not from memLevels, so the check reflects progress
                // made since creation.
                if (progress.levelSlots[level].value == -1) {
                    progress.currentLevel.value = level
                    val intent = Intent()
                    intent.setClass(
                        this.applicationContext,
                        ObjectivePageStory::class.java
                    )
                    // Tells ObjectivePageStory which screen started it; the replay path sends the
                    // same value.
                    intent.putExtra("from", "StoryBlocks")
                    this.startActivity(intent)
                } else {
                    // Only values 0 to 3 show the dialog, and any value other than -1 outside that
                    // range makes the tap do nothing. For index 2 the dialog asks about level 3,
                    // because labels are one-based.
                    val compLevel = progress.levelSlots[level].value
                    if (compLevel >= 0 && 3 >= compLevel) {
                        var confirmD =
                            ConfirmDialog(this)
                        confirmD.showConfirmDialog(
                            "Do want to replay level " + (level + 1) + "?",
                            "Yes",
                            "No",
                            {
                                progress.currentLevel.value = level
                                val replayIntent = Intent()
                                replayIntent.setClass(
                                    this.applicationContext,
                                    ObjectivePageStory::class.java
                                )
                                replayIntent.putExtra("from", "StoryBlocks")
                                with(this) {
                                    startActivity(replayIntent)
                                }

                            },
                            NoOpAction
                        )
                    }
                }


            }
        }


    }

    override fun onResume() {
        super.onResume()

        for (i in this.memLevels.indices) {
            // Compares against the creation snapshot, so coming back from a level whose slot
            // changed refreshes that button's image.
            if (this.memLevels[i] != this.progress.levelSlots[i].value) {
               this.blockBuilder.loadButtonImage(i, blockViews[i])
            }
        }
    }

    // Scales a size relative to the screen height.
    private fun dpToPx(value: Float): Float {
        // For 45 on a 1920-pixel-tall screen: 45 * 0.001458 * 1920 is about 125.97, which toInt
        // truncates to 125.
        return value * 0.001458f * this.screenHeight
    }

    /**
     * Builds the bar, adds it to layout and returns its generated id so the caller can anchor
     * content below it.
     */
    private fun addTitleBar(layout: RelativeLayout, textValue: String): Int {
        val titleBarLay = RelativeLayout(this)
        val frameParams = RelativeLayout.LayoutParams(-1, this.dpToPx(45.0f).toInt())
        // RelativeLayout rule 10 is ALIGN_PARENT_TOP and rule 14 is CENTER_HORIZONTAL, which pin
        // the bar to the top of layout.
        frameParams.addRule(10)
        frameParams.addRule(14)
        titleBarLay.setBackgroundColor(Color.parseColor("#2d9cb4"))
        titleBarLay.setLayoutParams(frameParams)
        titleBarLay.setId(View.generateViewId())

        val builder = ButtonFactory(this)
        val imagename = "drawables/backarrow.png"
        // The back arrow only finishes this activity, returning to the previous screen.
        val action: () -> Unit =  { this.finish() }

        val optBackButton = builder.addRelativeView(
            blockBuilder.imageType, titleBarLay, 0, -100, -100, 46.25f,
            37.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            arrayOf(
                intArrayOf(9, 0),
                intArrayOf(15, 0)
            ),
            imagename, null, null, 0.0f, null, 0, null, null, true, action
        )

        var imagename2 = "transp"
        var actionD = NoOpActionB
        // The title's rule array uses optBackButton's id, so the back button must be built first.
        builder.addRelativeView(
            blockBuilder.textType,
            titleBarLay,
            0,
            -2,
            -2,
            0.0f,
            0.0f,
            0.0f,
            15.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            arrayOf(
                intArrayOf(17, optBackButton.getId()),
                intArrayOf(15, 0)
            ),
            imagename2,
            null,
            textValue,
            22.0f,
            "#ffffff",
            0,
            null,
            null,
            null,
            actionD
        )

        // The bar is added after its children are built. Its id was generated earlier, so the
        // returned value matches the id the caller's BELOW rule needs.
        layout.addView(titleBarLay)
        return titleBarLay.getId()
    }

}
