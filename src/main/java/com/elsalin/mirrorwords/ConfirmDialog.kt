/*
 * Shows a modal message with two buttons, built entirely in code. showConfirmDialog builds a
 * RelativeLayout holding the message and a centred row of buttons, wraps it in a Dialog and wires
 * each button to run its callback and then dismiss. Every size goes through dpToPx, which scales
 * by the screen height read once at construction. Text sizes are then applied as raw pixels.
 */
package com.elsalin.mirrorwords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class ConfirmDialog(base: Context) : ContextWrapper(base) {
    private val screenHeight: Int

    /**
     * Each call builds new views and a new Dialog, and nothing is kept between calls. The cancel
     * button is added first and the ok button second, with a 16-unit start margin between them.
     */
    fun showConfirmDialog(
        textOfDialog: String, okText: String, cancelText: String,
        onYesClick: () -> Unit,
        onNoClick: () -> Unit
    ) {

        // mainLayout
        val mainLayout = RelativeLayout(this)
        mainLayout.setBackgroundColor(Color.parseColor("#fafafa"))
        mainLayout.setPadding(
            dpToPx(10f).toInt(),
            dpToPx(20f).toInt(),
            dpToPx(10f).toInt(),
            dpToPx(15f).toInt()
        )

        // Main text
        val textOfDialogView = TextView(this)
        var textOfDialogParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        textOfDialogParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        textOfDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        textOfDialogView.layoutParams = textOfDialogParams
        // The id is generated so the button row can anchor BELOW this view; without it that rule
        // has no target.
        textOfDialogView.id = View.generateViewId()
        styleText(
            textOfDialogView, dpToPx(20f), Color.parseColor("#7d7d7d"), textOfDialog, Gravity.CENTER
        )
        mainLayout.addView(textOfDialogView)

        // Button layout
        val buttonsLayout = LinearLayout(this)
        // A fresh params object is assigned to the same variable, and the text view keeps its own
        // earlier instance.
        textOfDialogParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        textOfDialogParams.addRule(RelativeLayout.BELOW, textOfDialogView.id)
        textOfDialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        textOfDialogParams.topMargin = dpToPx(35f).toInt()
        buttonsLayout.layoutParams = textOfDialogParams
        buttonsLayout.gravity = Gravity.CENTER

        // First button
        val buttonOne = Button(this)
        var buttonParams: LinearLayout.LayoutParams
        buttonParams = LinearLayout.LayoutParams(
            dpToPx(120f).toInt(),
            dpToPx(35f).toInt()
        )
        buttonOne.layoutParams = buttonParams
        buttonOne.setBackgroundResource(R.drawable.buttons_back)
        buttonOne.id = View.generateViewId()
        buttonOne.setAllCaps(false)
        styleText(
            buttonOne, dpToPx(18f), Color.parseColor("#117b96"), cancelText, Gravity.CENTER
        )
        buttonsLayout.addView(buttonOne)

        // Second button
        val buttonTwo = Button(this)
        buttonParams = LinearLayout.LayoutParams(
            dpToPx(120f).toInt(),
            dpToPx(35f).toInt()
        )
        buttonParams.marginStart = dpToPx(16f).toInt()
        buttonTwo.layoutParams = buttonParams
        buttonTwo.setBackgroundResource(R.drawable.buttons_back)
        buttonTwo.id = View.generateViewId()
        buttonTwo.setAllCaps(false)
        styleText(
            buttonTwo, dpToPx(18f), Color.parseColor("#117b96"), okText, Gravity.CENTER
        )
        buttonsLayout.addView(buttonTwo)
        mainLayout.addView(buttonsLayout)
        val dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mainLayout)
        // Outside taps do not close the dialog. The back key is not disabled here, and no cancel
        // listener is set, so cancelling that way runs neither callback.
        dialog.setCanceledOnTouchOutside(false)
        // A transparent window background leaves mainLayout's light fill as the only visible panel
        // colour.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        buttonTwo.setOnClickListener { view ->
            pulse(view)
            onYesClick()
            dialog.dismiss()
        }
        buttonOne.setOnClickListener { view ->
            pulse(view)
            onNoClick()
            dialog.dismiss()
        }
    }

    /**
     * Snaps the view to 75% scale with zero-length animators, then restores full size after a 50
     * ms start delay, giving a brief press flash.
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

    private fun styleText(view: TextView, size: Float, color: Int, text: String, gravity: Int) {
        val typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        // The size is set in pixel units because dpToPx has already converted it; a scaled unit
        // here would scale it twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        view.text = text
        view.setTextColor(color)
        view.gravity = gravity
        view.typeface = typeface
    }

    /**
     * Scales by screen height, not density. With heightPixels 1920 the factor is about 2.8, so 20f
     * gives 56 px and the 120f button width gives 336 px.
     */
    private fun dpToPx(dp: Float): Float {
        return dp * .001458333f * screenHeight
    }

    /**
     * Init blocks run during construction, so screenHeight is set before any method can call
     * dpToPx.
     */
    init {
        screenHeight = resources.displayMetrics.heightPixels
    }
}
