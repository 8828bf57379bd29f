/*
 * Creates level-select views in code. addGridLayout adds a 4 by 4 GridLayout to a RelativeLayout,
 * and addLevelButton adds one view per level to such a grid. A button is either a TextView, which
 * gets its image as a background through a Glide listener and shows the level number, or an
 * ImageView that Glide loads into directly. The image file is picked from the level's slot value,
 * and clicks give a short scale pulse before the caller's callback runs.
 */
package com.elsalin.mirrorwords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Builds level-select grid views. Every size goes through dpToPx, so sizes scale with screen
 * height rather than density. Level states are read from Settings each time a button is loaded.
 */
class LevelGrid(base: Context) : ContextWrapper(base) {
    private val screenWidth: Int
    private val screenHeight = resources.displayMetrics.heightPixels

    // Add from 0 indexes constraints
    private var addedIds: ArrayList<Int>

    /**
     * textType (0) selects a TextView; any other viewType, including imageType, selects an
     * ImageView.
     */
    var textType = 0
        private set
    private var nextIndex = 0

    val imageType = 1
    private var progress: Settings

    private val typeface: Typeface

    /**
     * -100 marks a pixel size as not given. A positive spaceFromRelativeInDp overrides both sizes
     * and makes the grid square. Otherwise a pixel size passed by the caller is kept, and a
     * missing one falls back to its dp size.
     */
    fun addGridLayout(
        parentRL: RelativeLayout,
        widthInPixel: Int = -100,
        heightInPixel: Int = -100,
        widthInDp: Float = 335f,
        heightInDp: Float = 35f,
        spaceFromRelativeInDp: Float = -100f,
        marginStart: Float = 0f,
        marginTop: Float = 0f,
        marginEnd: Float = 0f,
        marginBottom: Float = 0f,
        rules: Array<IntArray> = arrayOf(
            intArrayOf(0, 0),
            intArrayOf(0, 0)
        )
    ): GridLayout {
        var widthInPixel = widthInPixel
        var heightInPixel = heightInPixel
        val grid = GridLayout(this)
        grid.columnCount = 4
        grid.rowCount = 4

        /* Layout Params
         * Width & Height */
        if (spaceFromRelativeInDp > 0f) {
            widthInPixel = dpToPx(spaceFromRelativeInDp).toInt()
        } else if (widthInPixel == -100) {
            widthInPixel = dpToPx(widthInDp).toInt()
        }
        if (spaceFromRelativeInDp > 0) {
            heightInPixel = dpToPx(spaceFromRelativeInDp).toInt()
        } else if (heightInPixel == -100) {
            heightInPixel = dpToPx(heightInDp).toInt()
        }
        val gridParams = RelativeLayout.LayoutParams(widthInPixel, heightInPixel)

        /* Margins */
        if (marginStart != 0f) {
            gridParams.marginStart = dpToPx(marginStart).toInt()
        }
        if (marginTop != 0f) {
            gridParams.topMargin = dpToPx(marginTop).toInt()
        }
        if (marginEnd != 0f) {
            gridParams.marginEnd = dpToPx(marginEnd).toInt()
        }
        if (marginBottom != 0f) {
            gridParams.bottomMargin = dpToPx(marginBottom).toInt()
        }
        // Each rules entry is a verb and an anchor id. An anchor of 0 uses the one-argument
        // addRule, for verbs such as CENTER_HORIZONTAL that take no anchor.
        for (i in rules.indices) {
            if (rules[i][1] != 0) {
                gridParams.addRule(rules[i][0], rules[i][1])
            } else {
                gridParams.addRule(rules[i][0])
            }
        }
        grid.layoutParams = gridParams
        grid.id = View.generateViewId()
        parentRL.addView(grid)

        // add added ids to ArrayList
        addedIds.add(nextIndex)
        return grid
    }

    fun addLevelButton(
        viewType: Int,
        parentGrid: GridLayout,
        widthInDp: Float = 80f,
        heightInDp: Float = 80f,
        spaceFromRelative: Float = 80f,
        level: Int,
        marginStart: Float = 0f,
        marginTop: Float = 0f,
        marginEnd: Float = 0f,
        marginBottom: Float = 0f,
        onClick: () -> Unit
    ): View {

        /* Layout Params
         * Width & Height */
        val buttonSize: Float

        // Calculate total dp-width of all buttons in line, including marginEnd
        // and decide whether "spaceFromRelative" value should be used
        if (dpToPx(spaceFromRelative) * 4 + dpToPx(15f) * 3 > screenWidth) {
            // This branch is reached when four buttons plus three 15-unit gaps do not fit the
            // width. With screen height 1920 (factor 2.8), width 900 and spaceFromRelative 80,
            // 4·224 + 3·42 = 1022 > 900, so each button gets (900 − 126) / 4.4 ≈ 175 px. With
            // width 1080 the 224 px size is kept.
            buttonSize = (screenWidth - dpToPx(15f) * 3) / 4.4f
        } else {
            buttonSize = dpToPx(spaceFromRelative)
        }
        val gridParams = GridLayout.LayoutParams()
        // The dp sizes are used only when buttonSize is not positive; for example,
        // spaceFromRelative 0 gives 0, and the width then comes from widthInDp.
        gridParams.width = if (buttonSize > 0) buttonSize.toInt() else dpToPx(widthInDp).toInt()
        gridParams.height = if (buttonSize > 0) buttonSize.toInt() else dpToPx(heightInDp).toInt()

        /* Alignment & Look */
        val child: View = if (viewType == textType) {
            TextView(this)
        } else {
            ImageView(this)
        }
        /* Margins */
        if (marginStart != 0f) {
            gridParams.marginStart = dpToPx(marginStart).toInt()
        }
        if (marginTop != 0f) {
            gridParams.topMargin = dpToPx(marginTop).toInt()
        }
        if (marginEnd != 0f) {
            gridParams.marginEnd = dpToPx(marginEnd).toInt()
        }
        if (marginBottom != 0f) {
            gridParams.bottomMargin = dpToPx(marginBottom).toInt()
        }
        gridParams.setGravity(Gravity.CENTER)
        child.layoutParams = gridParams

        // Fill with levels, using the level stars of progress
        if (viewType == textType) {
            // set text
            loadButtonImage(level, child)
        } else {
            // Image buttons get the picture as content via into, while text buttons get it as a
            // background through loadButtonImage.
            Glide
                .with(this)
                .load("file:///android_asset/buttons/" + buttonImageName(level))
                .into(child as ImageView)
        }

        /* Id and Click */
        child.id = View.generateViewId()
        // Only onDebouncedClick is overridden here; the pulse starts and onClick runs in the same
        // call.
        child.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                pulse(v)
                onClick()
            }
        })
        // Add
        parentGrid.addView(child)
        return child
    }

    /**
     * Expects v to be a TextView, since both the listener and styleText cast it. The text is set
     * right away, while the background is applied later, when Glide reports the image ready.
     */
    fun loadButtonImage(
        level: Int,
        v: View
    ) {
        Glide
            .with(this)
            .load("file:///android_asset/buttons/" + buttonImageName(level))
            .listener(IconLoadListener(v))
            .submit()
        // The label is empty exactly when the slot value is -2, so locked buttons get no text and
        // show only their background.
        if (!Regex("").matches(levelLabel(level))) {
            styleText(v as TextView, levelLabel(level))
        }
    }

    private class IconLoadListener(private val view: View) : RequestListener<Drawable?> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning true marks the failure as handled, so the view keeps its current
            // background.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            (view as TextView).background = resource
            // submit has no view target, so this assignment is how the image reaches the button.
            return true
        }
    }

    /**
     * Levels are zero-based in levelSlots but shown one-based: level 0 is labelled 1.
     */
    private fun levelLabel(level: Int): String {
        var levelLabel = ""
        // Level number
        if (progress.levelSlots[level].value != -2) {
            levelLabel = "${level + 1}"
        }
        return levelLabel
    }

    private fun buttonImageName(level: Int): String {
        var buttonImageName = ""
        // Any value outside -2 to 3 leaves the name empty, so the load path then ends at the
        // buttons folder.
        when (progress.levelSlots[level].value) {
            -2 -> // LOCKED
                buttonImageName = "butlocked.png"
            -1 -> // NEXT to play
                buttonImageName = "butnextlvl.png"
            0 ->  // 3 stars
                buttonImageName = "but3star.png"
            1 ->  // 2 stars
                buttonImageName = "but2star.png"
            2 ->  // 1 star
                buttonImageName = "but1star.png"
            3 ->  // 0 stars
                buttonImageName = "but0star.png"
        }
        return buttonImageName
    }

    /**
     * Snaps to 75% scale at once with zero-length animators, and back to 1 after a 50 ms start
     * delay.
     */
    private fun pulse(view: View) {
        view.clearAnimation()
        val done = AnimatorSet()
        val first = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", .75f),
                ObjectAnimator.ofFloat(view, "scaleY", .75f)
            )
            duration = 0
        }
        val second = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f)
            )
            duration = 0
            startDelay = 50
        }
        done.playSequentially(first, second)
        done.start()
    }

    private fun styleText(view: TextView, text: String) {
        // The size is set in pixel units because dpToPx has already scaled it; for example, 25
        // gives 70 px at screen height 1920.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(25f))
        view.text = text
        view.setAllCaps(false)
        view.setTextColor(Color.parseColor("#ffffff"))
        view.gravity = Gravity.CENTER
        view.typeface = typeface
    }

    /**
     * Screen height drives both axes, so 0.001458333 × 1920 ≈ 2.8 px per unit for widths as well
     * as heights.
     */
    private fun dpToPx(dp: Float): Float {
        val screenPercentageDp = dp * .001458333f
        return screenPercentageDp * screenHeight
    }

    /**
     * screenHeight is already set by its initializer, since Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    init {
        screenWidth = resources.displayMetrics.widthPixels
        addedIds = ArrayList()
        progress = Settings.getInstance(this)
        typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    }
}
