/*
 * Builds the ad-personalization consent screen in code on top of the privacy layout, sizing every
 * view with scaleToScreen, which only works once buildLayout has stored the screen height. The Yes
 * and No buttons each save a choice to both Settings.personalized and the consent SDK's
 * ConsentInformation, then close the activity. The title bar's back arrow closes the screen
 * without saving anything. Links in the text open web pages through openUrl. The "Reset" link
 * passes a confirm action and a no-op action to ConfirmDialog, and the confirm action sets the
 * status back to unknown.
 */
package com.elsalin.mirrorwords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

/**
 * A dialog-sized activity whose views are all created and positioned by buildLayout, each one
 * placed relative to the one before it through generated view ids.
 */
class PrivacyPolicy : Activity() {
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The content view must be set before buildLayout, because buildLayout finds policy_layout
        // with findViewById and adds children to it.
        this.setContentView(R.layout.privacy)
        buildLayout()
    }

    /**
     * Height of the display in pixels, used by scaleToScreen. While it is 0, every scaled size is
     * 0, so it must be set before anything is measured.
     */
    private var screenHeight = 0
    private fun buildLayout() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Set first, because every later size in this method goes through scaleToScreen.
        screenHeight = dm.heightPixels

        val mainLayout = findViewById<RelativeLayout>(R.id.policy_layout)

        // set main window size
        val params: ViewGroup.LayoutParams = mainLayout.layoutParams
        // The panel height follows screen height; for example, 500 on a 1920 px tall screen is
        // 1400 px.
        params.height = scaleToScreen(500f).toInt()
        // In landscape (width greater than height) the width scales from 450 like other sizes.
        // Otherwise it is 90% of the screen width, for example 972 px on a 1080 px wide screen.
        params.width = if (dm.widthPixels > screenHeight) scaleToScreen(450f).toInt() else (dm.widthPixels*0.9f).toInt()
        mainLayout.layoutParams = params

        // title
        val titleBarId = addTitleBar(mainLayout, "Personalized ads")

        // text:
        val txt = TextView(this)
        val txtparams = RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        txtparams.addRule(RelativeLayout.BELOW, titleBarId)
        txtparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        txtparams.topMargin = scaleToScreen(25f).toInt()
        // Anchored below the title bar through the id that addTitleBar returns.
        txt.layoutParams = txtparams


        val span = SpannableString ("Dear user!\n\nWe use Google AdMob and Facebook Audience Network to show ads. "+
                "These ads support our work and enable further development of this app. " +
                "In line with the new European General Data Protection Regulation (GDPR), we need your consent to serve ads tailored to you.\n"+
                "Can your data be used to show ads customized for you?")

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(this@PrivacyPolicy, "https://support.google.com/admob/answer/6128543?hl=en")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#474cae")
            }
        }
        // Offsets 19 to 31 mark exactly the words "Google AdMob": 10 characters for "Dear user!",
        // two newlines, and "We use " bring the start to 19, and the name is 12 characters long.
        // Any edit to the text before or inside this range moves the link.
        span.setSpan(clickableSpan, 19, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(this@PrivacyPolicy, "https://www.facebook.com/policy.php")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#474cae")
            }
        }
        // Offsets 36 to 61 cover "Facebook Audience Network" (25 characters), which starts after
        // "Google AdMob and ". Like the first link, these offsets must be recounted if the wording
        // changes.
        span.setSpan(clickableSpan2, 36, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)



        // styleTextView also sets the text to an empty string, so the spannable has to be assigned
        // after this call.
        styleTextView(txt, scaleToScreen(15f), Color.parseColor("#444444"), "", Gravity.START, false)
        txt.text=span
        // Without LinkMovementMethod the ClickableSpans are drawn but taps on them do nothing.
        txt.movementMethod= android.text.method.LinkMovementMethod.getInstance()

        // Needs an id so the Yes button can be placed BELOW it.
        txt.id = View.generateViewId()
        mainLayout.addView(txt)


        // button YES (personalized)
        val btnYes = Button(this)
        val btnYesparams = RelativeLayout.LayoutParams(scaleToScreen(270f).toInt(), scaleToScreen(60f).toInt())
        btnYesparams.addRule(RelativeLayout.BELOW, txt.id)
        btnYesparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        btnYesparams.topMargin = scaleToScreen(15f).toInt()
        styleTextView(btnYes, scaleToScreen(21f), Color.parseColor("#ffffff"), "YES, I AGREE", Gravity.CENTER, true)
        btnYes.layoutParams = btnYesparams
        val shape = GradientDrawable()
        shape.cornerRadius = scaleToScreen(8f)
        shape.setColor(Color.parseColor("#3cb879"))
        btnYes.background = shape
        btnYes.setPadding(0, 0, 0, 0)
        // The id anchors both aux1 (ALIGN_BOTTOM) and the No button (BELOW).
        btnYes.id = View.generateViewId()
        mainLayout.addView(btnYes)
        btnYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animatePress(v)

                // Yes writes 1 to the stored preference; No writes 2 and the reset link writes 0.
                Settings.getInstance(this@PrivacyPolicy).personalized.value = 1

                val consentInformation = ConsentInformation.getInstance(this@PrivacyPolicy)
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)

                Toast.makeText(this@PrivacyPolicy.getBaseContext(), "Thank you for your choice", Toast.LENGTH_SHORT).show();

                // The Yes path shows a thank-you toast before finishing; the No path finishes
                // without one.
                this@PrivacyPolicy.finish()
            }
        });

        // auxiliary text for btnYes
        val aux1 = TextView(this)
        val paramsAux1 = RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Aligning its bottom with the button's bottom, inset 3 scaled units, puts this caption
        // inside the lower part of the green button.
        paramsAux1.addRule(RelativeLayout.ALIGN_BOTTOM, btnYes.id)
        paramsAux1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        paramsAux1.bottomMargin = scaleToScreen(3f).toInt()
        aux1.layoutParams = paramsAux1
        styleTextView(aux1, scaleToScreen(14f), Color.parseColor("#AAffffff"), "(ads may interest you)", Gravity.CENTER, false)
        mainLayout.addView(aux1)


        // button NO
        val btnNo = Button(this)
        val btnNoparams = RelativeLayout.LayoutParams(scaleToScreen(150f).toInt(), scaleToScreen(25f).toInt())
        btnNoparams.addRule(RelativeLayout.BELOW, btnYes.id)
        btnNoparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        btnNoparams.topMargin = scaleToScreen(15f).toInt()

        styleTextView(btnNo, scaleToScreen(14f), Color.parseColor("#444444"), "NO, THANK YOU", Gravity.CENTER, true)
        btnNo.layoutParams = btnNoparams
        val shapeNo = GradientDrawable()
        shapeNo.cornerRadius = scaleToScreen(8f)
        // A fully transparent fill, so this button shows as text only, with the rounded shape kept
        // for its bounds.
        shapeNo.setColor(Color.parseColor("#00ffffff"))
        btnNo.background = shapeNo
        btnNo.setPadding(0, 0, 0, 0)
        btnNo.id = View.generateViewId()
        mainLayout.addView(btnNo)
        btnNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animatePress(v)
                Settings.getInstance(this@PrivacyPolicy).personalized.value = 2

                val consentInformation = ConsentInformation.getInstance(this@PrivacyPolicy)
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)

                this@PrivacyPolicy.finish()
            }
        });

        // auxiliary text for btnNo
        val aux2 = TextView(this)
        val paramsAux2 = RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsAux2.addRule(RelativeLayout.ALIGN_BOTTOM, btnNo.id)
        paramsAux2.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // A negative margin with ALIGN_BOTTOM pushes the caption's bottom 12 scaled units below
        // the button, so it hangs just under the text-only No button.
        paramsAux2.bottomMargin = scaleToScreen(-12f).toInt()
        aux2.layoutParams = paramsAux2
        styleTextView(aux2, scaleToScreen(14f), Color.parseColor("#88000000"), "(ads will be random and boring)", Gravity.CENTER, false)
        mainLayout.addView(aux2)

        // text : unknown
        val undecided = TextView(this)
        val undecidedparams = RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // The text is 73 characters long. "Reset" sits at 8 to 13, right after "You can ", and
        // "Learn how your data is used" fills 46 to 73, after the 45-character first sentence and
        // a space.
        val spanReset = SpannableString ("You can Reset the answer to an unknown value. Learn how your data is used" )

        val clickableSpanReset = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The policy address comes from a string resource, not a literal.
                openUrl(this@PrivacyPolicy, getString(R.string.Privacy_Policy))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#474cae")
            }
        }
        spanReset.setSpan(clickableSpanReset, 46, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanReset.setSpan(ResetSpan(this), 8, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        undecidedparams.addRule(RelativeLayout.BELOW, btnNo.id)
        undecidedparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The larger top margin leaves room for the aux2 caption that hangs below the No button.
        undecidedparams.topMargin = scaleToScreen(33f).toInt()
        undecided.layoutParams = undecidedparams
        styleTextView(undecided, scaleToScreen(13f), Color.parseColor("#88000000"), "", Gravity.START, false)


        undecided.text=spanReset
        undecided.movementMethod= LinkMovementMethod.getInstance()
        mainLayout.addView(undecided)

    }



    /**
     * A nested, non-inner class, so it reaches the activity only through the policy reference
     * passed in.
     */
    class ResetSpan(private val policy: PrivacyPolicy) : ClickableSpan() {
        override fun onClick(view: View) {
            // Skips the dialog once the activity is finishing, for example after Yes or No has
            // already been pressed.
            if (!policy.isFinishing) {
                val unknownAction = ResetUnknownAction(this)
                // The confirm action wraps the unknown action and calls applyUnknownStatus on it,
                // so confirming sets both stores to the unknown value.
                val confirmAction = ResetConfirmAction(unknownAction)
                val confirmDialog = ConfirmDialog(policy)
                confirmDialog.showConfirmDialog(
                    "If you reset your \"Ad personalization\" preference to an unknown value, it will be asked again when the app restarts. Do you want to continue?",
                    "Yes",
                    "No",
                    confirmAction,
                    ResetNoOpAction.NO_OP
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474cae")
        }

        /**
         * Resets the consent SDK status to UNKNOWN and writes 0 to Settings.personalized, both
         * through the activity held by the span.
         */
        private class ResetUnknownAction(private val span: ResetSpan) : (() -> Unit) {
            override fun invoke() {
                applyUnknownStatus()
            }

            fun applyUnknownStatus() {
                val consentInformation = ConsentInformation.getInstance(span.policy)
                // Kotlin property syntax for setConsentStatus, the same call the Yes and No
                // buttons use.
                consentInformation.consentStatus = ConsentStatus.UNKNOWN
                Settings.getInstance(span.policy).personalized.value = 0
            }
        }

        private class ResetConfirmAction(private val unknownAction: ResetUnknownAction) : (() -> Unit) {
            override fun invoke() {
                confirmReset()
            }

            private fun confirmReset() {
                unknownAction.applyUnknownStatus()
            }
        }

        /**
         * The private constructor means the only instance is NO_OP.
         */
        private class ResetNoOpAction private constructor() : (() -> Unit) {
            override fun invoke() {
                doNothing()
            }

            // declining the reset leaves the current choice untouched
            private fun doNothing()
            {

            }

            companion object {
                val NO_OP = ResetNoOpAction()
            }
        }
    }



    private fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // If no installed app can handle the link, the tap is ignored without any message.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * Gives instant tap feedback: the view shrinks to 75% right away, then snaps back to full size
     * after a 50 ms delay. Both steps have zero duration, so there is no smooth tween.
     */
    private fun animatePress(btn: View?) {
        btn?.clearAnimation()
        val pulseSet = AnimatorSet()
        val emphasizeSet = AnimatorSet()
        val backSet = AnimatorSet()
        emphasizeSet.playTogether(
            ObjectAnimator.ofFloat(btn, "scaleX", 0.75f),
            ObjectAnimator.ofFloat(btn, "scaleY", 0.75f)
        )
        emphasizeSet.duration = 0
        backSet.playTogether(
            ObjectAnimator.ofFloat(btn, "scaleX", 1.0f),
            ObjectAnimator.ofFloat(btn, "scaleY", 1.0f)
        )
        backSet.duration = 0
        backSet.startDelay = 50

        // Played in sequence, so the startDelay on backSet counts from the end of the shrink.
        pulseSet.playSequentially(emphasizeSet, backSet)
        pulseSet.start()
    }

    private fun styleTextView(txt: TextView, txtSize: Float, color: Int, text: String, gravity: Int, bold: Boolean)
    {
        val typeface = Typeface.create("sans-serif", if(bold) Typeface.BOLD else Typeface.NORMAL)
        // Sizes are passed in pixels, already scaled by scaleToScreen, so PX units prevent the
        // system from applying density scaling a second time.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        txt.text=text
        txt.setTextColor(color)
        txt.gravity = gravity
        txt.typeface = typeface
    }

    // sizes are given for a reference screen height of about 686 px
    private fun scaleToScreen(original: Float): Float {
        return original * 0.001458333f * screenHeight
    }

    // a left arrow button is fixed on the left end, then comes a text. Return id of the layer.
    private fun addTitleBar(mainLayout: RelativeLayout, title: String) : Int
    {
        val titleBar = RelativeLayout(this)
        // The bar's height is 45 scaled units, and it spans the full panel width.
        val titleBarParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleToScreen(45f).toInt())

        titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        titleBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        titleBar.setBackgroundColor(Color.parseColor("#2d9cb4"))  // blue
        titleBar.layoutParams = titleBarParams
        titleBar.id = View.generateViewId()


        // 1. button
        val returnBtn = ImageView(this)
        val returnParams = RelativeLayout.LayoutParams((scaleToScreen(46.25f)).toInt(),  scaleToScreen(37f).toInt())
        returnParams.marginStart  = scaleToScreen(3f).toInt()
        returnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        returnParams.addRule(RelativeLayout.CENTER_VERTICAL)
        returnBtn.layoutParams=returnParams
        // Glide loads the arrow image from the app's assets folder.
        Glide.with(this).load("file:///android_asset/drawables/backarrow.png").into(returnBtn)
        returnBtn.id = View.generateViewId()
        titleBar.addView(returnBtn)
        returnBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                animatePress(v)

                // The isFinishing check avoids calling finish a second time on an activity that is
                // already closing.
                if(!this@PrivacyPolicy.isFinishing) {
                    this@PrivacyPolicy.finish()
                }
            }
        });

        // 2. text
        val titleTxtField = TextView(this)
        val titleTxtParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The title is placed after the arrow, offset by 15 scaled units.
        titleTxtParams.addRule(RelativeLayout.END_OF, returnBtn.id)
        titleTxtParams.marginStart=scaleToScreen(15f).toInt()
        titleTxtParams.addRule(RelativeLayout.CENTER_VERTICAL)
        titleTxtField.layoutParams=titleTxtParams
        styleTextView(titleTxtField, scaleToScreen(22f), Color.WHITE, title, Gravity.CENTER, false)
        titleBar.addView(titleTxtField)

        // 3. add title bar:
        mainLayout.addView(titleBar)
        // The caller uses this id to place the body text BELOW the bar.
        return titleBar.id
    }

    /**
     * super is not called, so no view state is written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // instance state is deliberately not saved
    }

 }
