package com.elsalin.mirrorwords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide

class InfoGeneral : Activity() {
    /**
     * Stays 0 until buildLayout reads the display, so every scaleDimension result is 0 before
     * then.
     */
    private var screenHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.infogeneral)
        buildLayout()
    }

    //Builds the layout of the page by calculating scaling and using views defined in the XML layout.
    private fun buildLayout() {

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // This must be set before the first scaleDimension call below.
        screenHeight = metrics.heightPixels
        val screenWidth = metrics.widthPixels

        val layout = findViewById<RelativeLayout>(R.id.infoGeneralLayout)
        val lp = layout.layoutParams

        // At 1920 px high, 380 * 0.001458333 * 1920 ≈ 1063.9997, which toInt truncates to 1063 px.
        lp.height = scaleDimension(380f).toInt()
        // Landscape uses a fixed width scaled by height; portrait uses 90% of the screen width.
        lp.width = if (screenWidth > screenHeight) {
            scaleDimension(600f).toInt()
        } else {
            (screenWidth * 0.90f).toInt()
        }
        layout.layoutParams = lp

        val headerId = addHeaderBar(layout, "Info")

        val generalInfoLayout = RelativeLayout(this)
        val lpInfoLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        lpInfoLayout.addRule(RelativeLayout.BELOW, headerId)
        generalInfoLayout.layoutParams = lpInfoLayout
        generalInfoLayout.id = View.generateViewId()
        layout.addView(generalInfoLayout)

        // General information for infopage!
        val progress = Settings.getInstance(this)
        // Only an eeaCitizen value of exactly 2 drops the ad settings sentence and its link. Any
        // other value, null included, keeps them.
        val outsideEea = progress.eeaCitizen.value == 2
        val privacyNote = if (!outsideEea)
        { "Check also your Personalized Ads settings." }
        else { "" }

        // The span offsets below are character positions in this exact text. Changing any wording
        // before a link shifts them onto the wrong words.
        val message ="Copyright 2019 \u00A9 Velmor.\n" +
                "Thank you for using our products.\n\n" +
                "By using this app you agree to our Privacy Policy and Terms and Conditions. $privacyNote\n\n"+
                "If you enjoy this app please consider rating it with 5\u2b50 and sharing it with your friends."

        // Adds the message
        val ss = SpannableString(message)

        // Adds privacy policy part with configured color and data when pressed
        ss.setSpan(object : ClickableSpan() {
            // "Privacy Policy" starts at 95: the first two lines take 25 and 35 characters, and
            // the third line takes 35 more up to it. Its 14 characters end at 109.
            override fun onClick(widget: View) {
                val linkToPrivacyPolicy = getString(R.string.Privacy_Policy)
                openLink(this@InfoGeneral, linkToPrivacyPolicy)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#474cae")
            }

        }, 95, 95 + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Adds terms and conditions part with configured color and data when pressed
        ss.setSpan(object : ClickableSpan() {
            // 114 skips the " and " after the privacy span ends at 109. "Terms and Conditions" is
            // 20 characters long.
            override fun onClick(widget: View) {
                val linkToTermsConditions = getString(R.string.Terms_Conditions)
                openLink(this@InfoGeneral, linkToTermsConditions)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#474cae")
            }

        }, 114, 114 + 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //adds the specific data privacy text with correct configuration
        if (!outsideEea) {
            // This span is only valid when privacyNote is present. "Personalized Ads" fills 152 to
            // 168 only inside that sentence; without it those positions fall on other words.
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(baseContext, PrivacyPolicy::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#474cae")
                }

            }, 152, 168, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Adding message to the RelativeLayout
        val textMessage = TextView(this)
        val lpTv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        lpTv.marginStart = scaleDimension(9f).toInt()
        lpTv.marginEnd = scaleDimension(9f).toInt()
        lpTv.topMargin = scaleDimension(25f).toInt()
        lpTv.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        lpTv.addRule(RelativeLayout.CENTER_HORIZONTAL)
        textMessage.layoutParams = lpTv
        textMessage.id = View.generateViewId()
        // The size is already in pixels, and styleText applies it as px.
        styleText(textMessage, scaleDimension(15f), Color.parseColor("#7d7d7d") ,"")
        textMessage.text = ss
        // Without this, the ClickableSpans do not respond to taps.
        textMessage.movementMethod = LinkMovementMethod.getInstance()
        generalInfoLayout.addView(textMessage)


        // Adds button to rate the app. Button is configured to take user to the Google Play page after pressing it
        val rateButton = Button(this)
        val lpRb = RelativeLayout.LayoutParams(scaleDimension(146f).toInt(), scaleDimension(43f).toInt())
        // BELOW needs the message's generated id; the share button chains off rateButton the same
        // way.
        lpRb.addRule(RelativeLayout.BELOW, textMessage.id)
        lpRb.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lpRb.topMargin = scaleDimension(20f).toInt()
        styleText(rateButton, scaleDimension(18f), Color.parseColor("#7d7d7d"), "\u2b50 Rate \u2b50")
        rateButton.isAllCaps = false
        rateButton.layoutParams = lpRb
        rateButton.setBackgroundResource(R.drawable.buttons_back)
        rateButton.setPadding(0, 0, 0, 0)
        rateButton.id = View.generateViewId()
        generalInfoLayout.addView(rateButton)

        // Adds button to share the app. Button is configurated to open up android sharing mechanisms.
        val shareButton  = Button(this)
        val lpSb = RelativeLayout.LayoutParams(scaleDimension(146f).toInt(), scaleDimension(43f).toInt())
        lpSb.addRule(RelativeLayout.BELOW, rateButton.id)
        lpSb.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lpSb.topMargin = scaleDimension(15f).toInt()
        lpSb.bottomMargin = scaleDimension(20f).toInt()
        styleText(shareButton, scaleDimension(18f), Color.parseColor("#7d7d7d"), "Share")
        shareButton.isAllCaps = false
        shareButton.layoutParams = lpSb
        shareButton.setBackgroundResource(R.drawable.buttons_back)
        shareButton.setPadding(0, 0, 0, 0)
        shareButton.id = View.generateViewId()
        generalInfoLayout.addView(shareButton)

        //Configures Share Button to give button press feedback and share the app.
        shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(noop: View) {
                playPressAnimation(noop)

                // Shares the store page link, built from this app's package name, as plain text.
                // The chooser lists every app that accepts text/plain.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" +
                        applicationContext.packageName)
                startActivity(Intent.createChooser(intent, "Share this app with your friends..."))
            }
        })

        //Configures Rate Button to give button press feedback and redirect the user to Google Play or Play Store to set the rating.
        rateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(noop: View) {
                playPressAnimation(noop)

                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    startActivity(intent)
                }catch (e: ActivityNotFoundException) {
                    // If no browser resolves either, openLink does nothing and no error is shown.
                    openLink(this@InfoGeneral, "https://play.google.com/store/apps/details?id=" + packageName)
                }

                // Records in the game state that the rate button was used
                val progress = Settings.getInstance(this@InfoGeneral)
                // This is recorded whether or not a store page was actually opened.
                progress.stopRate.value = true

            }
        })
    }

    //If an external link has to be clicked this method is called, that checks if there is an independet application to handel the url.
    private fun openLink(context: Context, url: String) {
        val webpage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // Because of this check, a URL with no handler is ignored instead of throwing
        // ActivityNotFoundException.
        if(intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    //Causes button to play a small animation that enforces the impression of button press.
    private fun playPressAnimation(view: View) {
        // Simulating the button press!
        view.clearAnimation()

        // Scale down view (make smaller)
        val scaleDown = AnimatorSet()
        val scaleDownEffects = AnimatorSet()
        scaleDownEffects.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 0.75f),
            ObjectAnimator.ofFloat(view, "scaleY", 0.75f)
        )
        // Zero durations make this a jump, not a tween. The view snaps to 75% and back to full
        // size 50 ms later.
        scaleDownEffects.duration = 0

        // Scale up view (make bigger to original size)
        val scaleUpEffect = AnimatorSet()
        scaleUpEffect.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 1.0f),
            ObjectAnimator.ofFloat(view, "scaleY", 1.0f)
        )
        scaleUpEffect.duration = 0
        scaleUpEffect.startDelay = 50

        // Sequential play makes the 50 ms start delay count from the shrink.
        scaleDown.playSequentially(scaleDownEffects, scaleUpEffect)

        scaleDown.start()
    }

    //Styles the passed text view in a consistent manner and sets the passed text.
    private fun styleText(textView: TextView, textSize: Float, textColor: Int, text: String) {
        val tFace = Typeface.create("sans-serif", Typeface.NORMAL)

        // Sizes arrive already scaled to pixels by scaleDimension; applying them as sp would scale
        // them a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.text = text
        textView.setTextColor(textColor)

        textView.gravity = Gravity.CENTER
        textView.typeface = tFace
    }

    //Scales the input measurement relative to the screen height
    private fun scaleDimension(px: Float): Float {

        // Uses screen height only. On a 1920 px high screen, 0.001458333 * 1920 ≈ 2.8 px per unit.
        return px * 0.001458333f * screenHeight
    }

    //Adds header bar to page and adds a title text view in front.
    private fun addHeaderBar(parent: RelativeLayout, actionText: String): Int {
        val headerBarLayout = RelativeLayout(this)
        val lpHBL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleDimension(45f).toInt())
        lpHBL.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        lpHBL.addRule(RelativeLayout.CENTER_HORIZONTAL)
        headerBarLayout.setBackgroundColor(Color.parseColor("#2d9cb4"))
        headerBarLayout.layoutParams = lpHBL
        headerBarLayout.id = View.generateViewId()

        val dismissButton = ImageView(this)
        val lpIB = RelativeLayout.LayoutParams(scaleDimension(46.25f).toInt(), scaleDimension(37f).toInt())
        lpIB.marginStart = scaleDimension(3f).toInt()
        lpIB.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lpIB.addRule(RelativeLayout.CENTER_VERTICAL)
        dismissButton.layoutParams = lpIB
        // Loaded from the app's assets through Glide.
        val imageSource = "file:///android_asset/drawables/backarrow.png"
        Glide.with(this).load(imageSource).into(dismissButton)
        dismissButton.id = View.generateViewId()
        headerBarLayout.addView(dismissButton)
        dismissButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(noop: View) {
                playPressAnimation(noop)
                // A second tap while the page is already finishing does not call finish again.
                if (!isFinishing) {
                    finish()
                }
            }
        })

        val headerText = TextView(this)
        val lpTv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        lpTv.addRule(RelativeLayout.END_OF, dismissButton.id)
        lpTv.marginStart = scaleDimension(15f).toInt()
        lpTv.addRule(RelativeLayout.CENTER_VERTICAL)
        headerText.layoutParams = lpTv

        val tFace = Typeface.create("sans-serif", Typeface.NORMAL)

        // Applied in px for the same reason as in styleText.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDimension(22f))
        headerText.text = actionText
        headerText.setTextColor(Color.WHITE)

        headerText.gravity = Gravity.CENTER
        headerText.typeface = tFace
        headerBarLayout.addView(headerText)

        parent.addView(headerBarLayout)
        // Callers place their content BELOW this id.
        return headerBarLayout.id
    }
}
