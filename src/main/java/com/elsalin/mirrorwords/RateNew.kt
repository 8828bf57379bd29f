/*
 * Shows a two-stage rating prompt and always returns the same result code to the caller, however
 * it closes. The prompt text comes from the layout, and three buttons are built at runtime and
 * stacked under it. Every size comes from dpToPx, which scales by the screen height read at the
 * start of onCreate, so that read must come first. The first Yes tap only rewords the prompt and
 * fades the views in again. The second Yes tap sets the stopRate setting and opens the store page,
 * "Not really" only sets stopRate, and "Ask me later" and Back just close.
 */
package com.elsalin.mirrorwords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

class RateNew : Activity() {
    private var screenHeight: Int = 0
    /**
     * Set to true on the first Yes tap, so the next Yes tap goes to the store instead of
     * rewording. A recreated activity is a new instance and starts at false again.
     */
    private var secondStage = false
    /**
     * Passed to setResult on every exit path: both secondary buttons, the store path and Back.
     */
    private val resultCode = 20

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.ratenew)
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Must be set before any dpToPx call, because while screenHeight is 0 every computed size
        // is 0.
        this.screenHeight = displayMetrics.heightPixels

        val layout = this.findViewById<RelativeLayout>(R.id.ratenew_layout)

        val centerRateTextView = this.findViewById<TextView>(R.id.ceneterRate)
        val centerRateParams = centerRateTextView.layoutParams as RelativeLayout.LayoutParams
        // On a 1920-pixel-tall screen this is 265 * 0.001458333 * 1920, about 742 pixels.
        centerRateParams.height = this.dpToPx(265f).toInt()
        centerRateTextView.layoutParams = centerRateParams

        val textRateTextView = this.findViewById<TextView>(R.id.textRate)
        styleText(
            textRateTextView,
            this.dpToPx(22f),
            Color.parseColor("#117b96"),
            "Enjoying this app?"
        )
        val textRateParams =
            textRateTextView.layoutParams as RelativeLayout.LayoutParams
        textRateParams.topMargin = this.dpToPx(10f).toInt()
        textRateParams.height = this.dpToPx(60f).toInt()
        textRateTextView.layoutParams = textRateParams

        val yesButton = Button(this)
        // Each button is 200 by 44 scaled units, which is 560 by 123 pixels on a 1920-pixel-tall
        // screen after toInt truncation.
        val yesParams = RelativeLayout.LayoutParams(this.dpToPx(200f).toInt(), this.dpToPx(44f).toInt())
        // RelativeLayout rule 3 is BELOW and rule 14 is CENTER_HORIZONTAL, so Yes sits centred
        // under the prompt text.
        yesParams.addRule(3, R.id.textRate)
        yesParams.addRule(14)
        yesParams.topMargin = this.dpToPx(20f).toInt()
        styleText(yesButton, this.dpToPx(21f), Color.parseColor("#117b96"), "Yes!")
        yesButton.setAllCaps(false)
        yesButton.setLayoutParams(yesParams)
        yesButton.setBackgroundResource(R.drawable.buttons_back)
        val yesPadding = 0
        yesButton.setPadding(yesPadding, yesPadding, yesPadding, yesPadding)
        // A generated id is required because the next button anchors below this one by id.
        yesButton.setId(View.generateViewId())
        layout.addView(yesButton)

        val askLaterButton = Button(this)
        val askLaterParams = RelativeLayout.LayoutParams(this.dpToPx(200f).toInt(), this.dpToPx(44f).toInt())
        // Chains below Yes, and "Not really" chains below this button in turn, so the three
        // buttons stack in creation order.
        askLaterParams.addRule(3, yesButton.getId())
        askLaterParams.addRule(14)
        askLaterParams.topMargin = this.dpToPx(15f).toInt()
        // The eight-digit colour adds 0x99 alpha, so these two labels render as a translucent form
        // of the Yes colour.
        styleText(
            askLaterButton,
            this.dpToPx(16f),
            Color.parseColor("#99117b96"),
            "Ask me later"
        )
        askLaterButton.setAllCaps(false)
        askLaterButton.setLayoutParams(askLaterParams)
        askLaterButton.setBackgroundResource(R.drawable.buttons_back)
        val askLaterPadding = 0
        askLaterButton.setPadding(askLaterPadding, askLaterPadding, askLaterPadding, askLaterPadding)
        askLaterButton.setId(View.generateViewId())
        layout.addView(askLaterButton)

        val notReallyButton = Button(this)
        val notReallyParams = RelativeLayout.LayoutParams(this.dpToPx(200f).toInt(), this.dpToPx(44f).toInt())
        notReallyParams.addRule(3, askLaterButton.getId())
        notReallyParams.addRule(14)
        notReallyParams.topMargin = this.dpToPx(15f).toInt()
        styleText(
            notReallyButton,
            this.dpToPx(16f),
            Color.parseColor("#99117b96"),
            "Not really"
        )
        notReallyButton.setAllCaps(false)
        notReallyButton.setLayoutParams(notReallyParams)
        notReallyButton.setBackgroundResource(R.drawable.buttons_back)
        val notReallyPadding = 0
        notReallyButton.setPadding(notReallyPadding, notReallyPadding, notReallyPadding, notReallyPadding)
        notReallyButton.setId(View.generateViewId())
        layout.addView(notReallyButton)

        // Closes without changing stopRate, unlike the other two buttons.
        askLaterButton.setOnClickListener {
            pulse(it)
            this@RateNew.setResult(resultCode)
            this@RateNew.finish()
        }

        notReallyButton.setOnClickListener {
            pulse(it)
            // Writes the shared stopRate setting before closing.
            Settings.getInstance(this@RateNew).stopRate.value = true
            this@RateNew.setResult(resultCode)
            this@RateNew.finish()
        }

        yesButton.setOnClickListener {
            pulse(it)
            // First stage: new wording for all four views, each fading in from alpha 0, with no
            // settings change.
            if (!secondStage) {
                textRateTextView.setText("How about a rating in the app store then?")
                yesButton.setText("Ok, sure.")
                askLaterButton.setText("Maybe later")
                notReallyButton.setText("No, thanks")
                fadeIn(textRateTextView)
                fadeIn(yesButton)
                fadeIn(askLaterButton)
                fadeIn(notReallyButton)
                secondStage = true
                // Returning here keeps the first tap from reaching the store code below.
                return@setOnClickListener
            }
            // Set before any launch attempt, so stopRate is stored even if neither the store app
            // nor the web page opens.
            Settings.getInstance(this@RateNew).stopRate.value = true
            var openedStore = false
            // Tries the market URI first. If no activity handles it, startActivity throws
            // ActivityNotFoundException and openedStore stays false.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this@RateNew.getPackageName())
                )
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                this@RateNew.startActivity(intent)
                openedStore = true
            } catch (ignored: ActivityNotFoundException) {
            }
            // Falls back to the web page, which openUrl opens only when some activity resolves it.
            if (!openedStore) {
                openUrl(
                    this@RateNew,
                    "https://play.google.com/store/apps/details?id=" + this@RateNew.getPackageName()
                )
            }
            this@RateNew.setResult(resultCode)
            this@RateNew.finish()
        }
    }

    /**
     * The views are already visible here. Resetting alpha to 0 makes each one fade back in over
     * 500 ms after its text changes.
     */
    private fun fadeIn(view: View) {
        view.setAlpha(0f)
        view.setVisibility(View.VISIBLE)
        view.animate().alpha(1f).setDuration(500).start()
    }

    private fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Checking resolveActivity first avoids ActivityNotFoundException. When nothing resolves,
        // the call does nothing.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * Gives tap feedback. Both animator sets have zero duration, so the view jumps to 75% scale
     * and, after the 50 ms start delay, jumps back to full size.
     */
    private fun pulse(view: View) {
        view.clearAnimation()
        val scaleAS = AnimatorSet()

        val shrinkAS = AnimatorSet()
        shrinkAS.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 0.75f),
            ObjectAnimator.ofFloat(view, "scaleY", 0.75f)
        )
        shrinkAS.setDuration(0)

        val growAS = AnimatorSet()
        growAS.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 1.0f),
            ObjectAnimator.ofFloat(view, "scaleY", 1.0f)
        )
        growAS.setDuration(0)
        growAS.setStartDelay(50)

        // playSequentially starts growAS only after shrinkAS has ended.
        scaleAS.playSequentially(shrinkAS, growAS)
        scaleAS.start()
    }

    override fun onBackPressed() {
        // Sets the result before super, which finishes the activity, so Back returns the same code
        // as the buttons.
        this.setResult(resultCode)
        super.onBackPressed()
    }

    /**
     * The size passed in is already in pixels from dpToPx, so COMPLEX_UNIT_PX keeps it from being
     * scaled again as sp.
     */
    private fun styleText(textView: TextView, textSize: Float, textColor: Int, text: String) {
        val typeface = Typeface.create("sans-serif", Typeface.BOLD)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setText(text)
        textView.setTextColor(textColor)
        textView.setGravity(Gravity.CENTER)
        textView.setTypeface(typeface)
    }

    // Scales a size relative to the screen height.
    private fun dpToPx(value: Float): Float {
        // For 22 on a 1920-pixel-tall screen: 22 * 0.001458333 * 1920 is about 61.6 pixels.
        return value * 0.001458333f * this.screenHeight
    }

    // Instance state is deliberately not saved.
    override fun onSaveInstanceState(outState: Bundle) {
    }
}
