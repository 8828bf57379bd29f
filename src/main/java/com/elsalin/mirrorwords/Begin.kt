/*
 * Runs the app's opening screen. It shows a splash, may wait up to a time limit for an ad-consent
 * status check, may ask the user about personalized ads, and then builds the main menu. onCreate
 * draws the splash and calls continueExecution, which either builds the menu at once through
 * finalLayout or starts checkConsentStatus. In checkConsentStatus a watchdog thread and the
 * consent listeners race, and the flags consentReady, timeForConsentEnded and beginDestroyed
 * decide which of them builds the next screen. The menu keeps a two-level state in clickStatus
 * that the buttons and onBackPressed step up and down. The Stats path goes through sign-in and
 * onActivityResult to submit a score and open the leaderboard, using counters and choices stored
 * in the Settings instance held in progress.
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
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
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
import android.widget.Toast
import com.a.a.a_2
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Every screen is built in code and placed into rlTotal, which is swapped between the splash, the
 * consent card and the menu. Views made through ButtonFactory return ids that later layout rules
 * align to.
 */
class Begin : Activity() {
    /**
     * Set by either consent listener once it accepts a reply. It ends the watchdog loop and stops
     * a pending timeout post from building the menu a second time.
     */
    private var consentReady:Boolean=false
    @Volatile
    private var timeEnded: Boolean=false
    /**
     * Set by the watchdog once max ms pass with no reply. Both consent listeners then ignore a
     * late reply, so only the timeout path builds the menu.
     */
    private var timeForConsentEnded: Boolean = false
    /**
     * Raised in onDestroy and when back closes the screen. The watchdog loop stops on it, and the
     * consent and sign-in results are ignored once it is set.
     */
    private var beginDestroyed : Boolean=false
    /**
     * It is 0 while the menu shows the Play and Stats images. It becomes 1 after the first Play
     * tap swaps them for the Story and Survival images. Both click handlers and onBackPressed
     * branch on it.
     */
    private var clickStatus:Int=0
    private lateinit var playButton: View
    private lateinit var stats: View
    /**
     * Pixel height of the display. It is read before any layout is built because scaleToScreen
     * multiplies by it.
     */
    private var screenHeight: Int = 0
    /**
     * Host container from the begin layout. Each screen is placed in it after its old children are
     * removed.
     */
    private var rlTotal: RelativeLayout? = null
    /**
     * Created once in onCreate and refilled by every finalLayout call.
     */
    private lateinit var rootLayout: RelativeLayout
    private lateinit var splash : RelativeLayout
    private lateinit var builder : ButtonFactory
    private lateinit var progress:Settings
    /**
     * Request code for the rating screen. onActivityResult matches it to decide whether to finish.
     */
    private val REQUEST_RATE=2
    /**
     * Request code for the interactive sign-in intent, matched in onActivityResult.
     */
    private val RC_SIGN_IN = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // screenHeight must be known before splashLayout runs, since every size there goes through
        // scaleToScreen.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        setContentView(R.layout.begin)
        progress= Settings.getInstance(this)
        rlTotal=findViewById(R.id.totalLayout)
        beginDestroyed=false
        consentReady=false
        timeForConsentEnded=false
        builder=ButtonFactory(this)
        // openCount grows by one per creation but stops at 21. continueExecution and onBackPressed
        // test it with modulo: a value of 19 forces a consent check, and even values offer the
        // rating screen on back.
        if (progress.openCount.value<21){ progress.openCount.value++ }
        rootLayout = RelativeLayout(this)
        rootLayout.layoutParams =RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        splashLayout()
        // 2500 ms is the longest the splash waits for a consent reply before the menu is built
        // anyway.
        continueExecution(2500)
    }

    /**
     * Asks for the default games sign-in without any UI. The completion listener is empty, so the
     * result is not read here; the Stats handler later asks getLastSignedInAccount for an account.
     */
    private fun signInSilently() {
        val signInOptions=GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        val signInClient=GoogleSignIn.getClient(this, signInOptions)
        signInClient.silentSignIn().addOnCompleteListener(this, OnCompleteListener<GoogleSignInAccount> { })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, not only on first start, so each resume tries the
        // silent sign-in again.
        signInSilently()
    }

    /**
     * Chooses whether the consent check is needed. Because openCount never goes past 21, the first
     * test holds only when it equals 19. Otherwise the check runs while the user is not marked
     * outside the EEA (eeaCitizen 2) and has not answered the ads question (personalized 0). If
     * neither holds, the menu replaces the splash at once and max is not used.
     */
    private fun continueExecution(max: Long){
        timeEnded=true
        if (progress.openCount.value%20==19){
            checkConsentStatus(max)
        } else if (progress.eeaCitizen.value!=2 && progress.personalized.value==0){
            checkConsentStatus(max)
        } else {
            finalLayout()
        }
    }

    private fun splashLayout(){
        rlTotal?.removeAllViews()
        splash= RelativeLayout(this)
        val paramsRL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        splash.layoutParams=paramsRL
        // The splash stacks two centred circles: a radial grey-to-white oval and a smaller solid
        // white one. The logo and the progress ring align to the start and bottom edges of the
        // inner circle, and the caption sits below the outer circle, so these rules rely on the
        // ids of image1 and image2.
        val image1=builder.addRelativeView(builder.typeImage, splash, size =300F,
                rules= arrayOf(intArrayOf(RelativeLayout.CENTER_VERTICAL,0), intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0)), backImg = "", onClick ={})
        val gd=GradientDrawable()
        gd.shape = GradientDrawable.OVAL
        gd.setGradientCenter(0.5F, 0.5F)
        // The radius is in pixels. On a 1920 px tall screen, 150 scales to 150 × 0.00145833 × 1920
        // ≈ 420 px.
        gd.gradientRadius = scaleToScreen(150F)
        gd.gradientType = GradientDrawable.RADIAL_GRADIENT
        val colors = IntArray(2)
        colors[0] = Color.parseColor("#aabbbbbb")
        colors[1] = Color.parseColor("#ffffffff")
        gd.colors = colors
        image1.background = gd
        val image2=builder.addRelativeView(builder.typeImage, splash, size =190F,
                rules= arrayOf(intArrayOf(RelativeLayout.CENTER_VERTICAL,0), intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0)), backImg = "", onClick ={})
        val gd2=GradientDrawable()
        gd2.shape = GradientDrawable.OVAL
        gd2.setGradientCenter(0.5F, 0.5F)
        gd2.gradientRadius = scaleToScreen(150F)
        gd2.gradientType = GradientDrawable.RADIAL_GRADIENT
        gd2.setColor(Color.parseColor("#ffffffff"))
        image2.background = gd2
        builder.addRelativeView(builder.typeImage, splash, defaultSize =72.24F, fallbackSize =140F, startMargin=65F, bottomMargin =27F,
                rules= arrayOf(intArrayOf(RelativeLayout.ALIGN_START,image2.id), intArrayOf(RelativeLayout.ALIGN_BOTTOM, image2.id)), backImg = "drawables/logo.png", onClick ={})
        builder.addRelativeView(builder.typeText, splash, width = RelativeLayout.LayoutParams.WRAP_CONTENT, height = RelativeLayout.LayoutParams.WRAP_CONTENT, startMargin=65F, bottomMargin =27F,
        rules= arrayOf(intArrayOf(RelativeLayout.BELOW,image1.id), intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)), backImg = "",
                text = getString(R.string.Logo), textSize = 23F, textColor = "#C7C7C6", onClick ={})
        // This ring is sized to the inner circle's 190 scaled units and aligned to the same edges,
        // so it lies over that circle. Its background colour has zero alpha, so only the ring
        // itself shows.
        val progreso = a_2(this,null)
        progreso.setColor(Color.parseColor("#f05564"))
        progreso.setBackgroundColor(Color.parseColor("#00ffffff"))
        progreso.setProgressBarWidth(scaleToScreen(2.5F))
        progreso.setBackgroundProgressBarWidth(1F)
        progreso.a(true)
        val progresoParams=RelativeLayout.LayoutParams(scaleToScreen(190F).toInt(), scaleToScreen(190F).toInt())
        progresoParams.addRule(RelativeLayout.ALIGN_START, image2.id)
        progresoParams.addRule(RelativeLayout.ALIGN_BOTTOM, image2.id)
        progreso.layoutParams = progresoParams
        splash.addView(progreso)
        // Added to rlTotal last. askPersonalized hides this view, and the consent buttons show it
        // again.
        rlTotal?.addView(splash)
    }

    /**
     * Builds the main menu into rootLayout and empties both containers first. Adding a view that
     * already has a parent throws, so clearing rlTotal detaches rootLayout from an earlier build
     * before it is added again. Clearing rootLayout keeps a repeated call from stacking a second
     * set of buttons.
     */
    private fun finalLayout(){
        rlTotal?.removeAllViews()
        rootLayout.removeAllViews()
        val logo=builder.addRelativeView(builder.typeImage, rootLayout, defaultSize =300F, fallbackSize =91.2F, topMargin=30F,
        rules= arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_TOP,0), intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0)), backImg = "drawables/mw_image.png", onClick ={})
        // Play and Stats are created with empty onClick lambdas. Their real listeners are set
        // below and read clickStatus.
        playButton=builder.addRelativeView(builder.typeImage, rootLayout, defaultSize = 170F, fallbackSize = 177.65F, topMargin=65F,
                rules= arrayOf(intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0), intArrayOf(RelativeLayout.BELOW,logo.id)), backImg = "drawables/play.png", onClick ={})

        stats=builder.addRelativeView(builder.typeImage, rootLayout, defaultSize = 170F, fallbackSize = 177.65F, topMargin=35F,
                rules= arrayOf(intArrayOf(RelativeLayout.BELOW,playButton.id), intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0)), backImg = "drawables/stats.png", onClick ={})
        playButton.setOnClickListener(object: DebouncedClickListener(){
            override fun onDebouncedClick(v: android.view.View) {
                // The first tap only swaps the two images to the Story and Survival versions and
                // moves to level 1. A tap at level 1 opens StoryBlocks with the extra from=begin.
                when (clickStatus) {
                    0 -> {
                        builder.loadImage(playButton as ImageView, "drawables/storybutt.png")
                        builder.loadImage(stats as ImageView, "drawables/survivalbutt.png")
                        clickStatus++
                    }
                    1 -> {
                        clickAnim(v)
                        val intent= Intent()
                        intent.setClass(applicationContext, StoryBlocks::class.java)
                        intent.putExtra("from", "begin")
                        startActivity(intent)
                    }
                }
            }
        })
        stats.setOnClickListener(object: DebouncedClickListener(){
            override fun onDebouncedClick(v: android.view.View) {
                // The press animation runs on every Stats tap, at either level.
                clickAnim(v)
                when (clickStatus) {
                    0 -> {
                            // The total score is the sum of five effect counters. When it is zero,
                            // a dialog offers to start Survival instead of showing the
                            // leaderboard.
                            val score=progress.excellentEffect.value+ progress.wowEffect.value+ progress.neutralEffect.value +progress.snailEffect.value + progress.crazyEffect.value
                            if (score==0){
                                ConfirmDialog(this@Begin).showConfirmDialog("You can access your score after playing \"Survival\" mode","Play Now", "Cancel",{
                                    val intent= Intent()
                                    intent.setClass(applicationContext, ObjectivePageEndless::class.java)
                                    startActivity(intent) },{})
                            } else {
                                // With a signed-in account, the score is submitted and the
                                // leaderboard opened. Without one, interactive sign-in starts, and
                                // onActivityResult repeats the submit after it succeeds.
                                val account = GoogleSignIn.getLastSignedInAccount(this@Begin)
                                if (account != null) {
                                    Games.getLeaderboardsClient(this@Begin, account)
                                            .submitScore(getString(R.string.leaderboard_leaderboard),score.toLong())
                                    showLeaderBoard(account)
                                } else {
                                    startSignInIntent()
                                }
                            }
                        }
                    // At level 1 this button stands for Survival and opens ObjectivePageEndless.
                    1 -> {
                        val intent= Intent()
                        intent.setClass(applicationContext, ObjectivePageEndless::class.java)
                        startActivity(intent)
                    }
                }
            }
        })

        // Bottom-start corner buttons. Info opens InfoGeneral; the share button below sends a
        // plain-text store link through the system chooser.
        builder.addRelativeView(builder.typeImage, rootLayout, size = 58F, startMargin=10F, bottomMargin =58F,
                rules= arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_BOTTOM,0), intArrayOf(RelativeLayout.ALIGN_PARENT_START, 0)), backImg = "drawables/info_general.png",
                clickable = true, onClick ={
                    val intent= Intent()
                    intent.setClass(applicationContext, InfoGeneral::class.java)
                    startActivity(intent)
                })

        builder.addRelativeView(builder.typeImage, rootLayout, size = 58F, startMargin=58F, bottomMargin =10F,
                rules= arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_BOTTOM,0), intArrayOf(RelativeLayout.ALIGN_PARENT_START, 0)), backImg = "drawables/share.png",
                clickable = true, onClick ={
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${applicationContext.packageName}")
                    startActivity(Intent.createChooser(sendIntent, "Share this app with your friends..."))
                })

        rlTotal?.addView(rootLayout)
    }

    /**
     * Fetches the leaderboard intent asynchronously and starts it only from the success listener.
     * No failure listener is attached.
     */
    private fun showLeaderBoard(account: GoogleSignInAccount){
        Games.getLeaderboardsClient(this, account).getLeaderboardIntent(getString(R.string.leaderboard_leaderboard))
                .addOnSuccessListener(object : OnSuccessListener<Intent> {
                    override fun onSuccess(intent: Intent) {
                        startActivityForResult(intent, 9004)}})
    }

    /**
     * Starts the interactive games sign-in. The answer comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private fun startSignInIntent() {
        val signInClient=GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        val intent = signInClient.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)

    }

    /**
     * A watchdog thread polls every 100 ms while the consent request runs. If no reply has set
     * consentReady within max ms, it sets timeForConsentEnded and posts finalLayout to the UI
     * thread, which runs it unless a reply got in first. The listeners below check that flag, so
     * a late reply builds nothing.
     */
    private fun checkConsentStatus(max:Long){
        val executor = Thread(object:Runnable{
            override fun run() {
                // This local shadows the field of the same name. It becomes false once max ms have
                // passed since then, which ends the loop after one timeout post.
                var timeEnded=true
                val then=SystemClock.uptimeMillis()
                while (!beginDestroyed && timeEnded && !consentReady) {
                    // True while still inside the time window. With max 2500 and then 10000, it
                    // stays true until uptime reaches 12500.
                    val moreThanMax= SystemClock.uptimeMillis()<(max+then)
                    timeEnded= moreThanMax
                    if (!timeEnded && !consentReady) {
                        // Set before posting, so any reply that arrives after this point is
                        // dropped by the listeners.
                        timeForConsentEnded=true
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // A reply that passed its check just before the flag was set has
                                // already built its screen on this thread.
                                if (!consentReady) finalLayout()
                            }
                        })
                    }
                    try {
                        // Polls every 100 ms, so the timeout fires at most about 100 ms after max.
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        executor.start()

        // The request is made after the watchdog starts, so the time limit covers the whole
        // request.
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf(this.getString(R.string.ADMOB_PUBLISHER_ID) )
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                if (!isFinishing && !beginDestroyed && !timeForConsentEnded) {
                    consentReady = true
                    // User's consent status successfully updated.
                    val instance = ConsentInformation.getInstance(this@Begin)
                    // A location inside the EEA, or an unknown one, stores eeaCitizen 1. Only an
                    // UNKNOWN consent status then brings up the question; any answered status goes
                    // straight to the menu.
                    if (instance.isRequestLocationInEeaOrUnknown) {
                        progress.eeaCitizen.value=1
                        if (consentStatus == ConsentStatus.UNKNOWN){
                        askPersonalized()} else {
                            finalLayout()
                        }
                    } else {
                        // Outside the EEA, 2 is stored. This makes continueExecution skip the
                        // check on later starts, apart from the openCount 19 re-check.
                        progress.eeaCitizen.value=2
                        finalLayout()
                    }
                }
            }
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                if (!isFinishing && !beginDestroyed && !timeForConsentEnded) {
                    consentReady = true
                    // User's consent status failed to update.
                    if (progress.personalized.value == 0 && progress.eeaCitizen.value != 2) {
                        askPersonalized()
                    } else {
                        finalLayout()
                    }
                }
            }
        })

    }

    /**
     * Checks that some app can handle the view intent before starting it, since startActivity
     * throws ActivityNotFoundException when none can. With no handler, the tap does nothing.
     */
    private fun openBrowser(activity: Context, AddressLink: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AddressLink))
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    private fun scaleToScreen(value:Float): Float {
        // Turns a design value into pixels in proportion to screen height. For example, 190 gives
        // about 532 px on a 1920 px screen and about 355 px on a 1280 px screen.
        return value*0.00145833f*screenHeight
    }

    override fun onBackPressed() {
        // At level 1, back only returns the menu to Play and Stats. At level 0 it opens the rating
        // screen when stopRate is off and openCount is even; otherwise it marks the screen as
        // going away and lets the system close it.
        when (clickStatus){
            0->{
                if (!progress.stopRate.value && progress.openCount.value%2==0){
                    val intent= Intent(this, RateNew::class.java)
                    startActivityForResult(intent, REQUEST_RATE)
                } else {
                    beginDestroyed=true
                    super.onBackPressed()
                }
            }
            1->{
                builder.loadImage(playButton as ImageView, "drawables/play.png")
                builder.loadImage(stats as ImageView, "drawables/stats.png")
                clickStatus--
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 20 from the rating screen finishes this screen; any other result leaves
        // it open.
        if (resultCode==20 && requestCode==REQUEST_RATE){
            this@Begin.finish() }
        // Sign-in results are ignored once the screen is going away. On success, the score is
        // recomputed from the same five counters and submitted before the leaderboard opens. On
        // failure, the status message is shown in a dialog whose buttons do nothing, or a fixed
        // text when the message is missing or empty.
        if (requestCode == RC_SIGN_IN && !beginDestroyed) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            val status=result.isSuccess
            if (status) {

                    val account = result.signInAccount
                    if (account != null) {
                        val score=progress.excellentEffect.value+ progress.wowEffect.value+ progress.neutralEffect.value +progress.snailEffect.value + progress.crazyEffect.value
                        Games.getLeaderboardsClient(this@Begin, account)
                                .submitScore(getString(R.string.leaderboard_leaderboard),score.toLong())
                        showLeaderBoard(account)
                    }
            } else {
                result.status.let { status ->
                    val statusMessage = status.statusMessage
                    val dialogText = if (statusMessage==null || statusMessage.isEmpty()) "Sign-in error" else statusMessage
                    ConfirmDialog(this).showConfirmDialog(dialogText, "Ok", "Cancel",
                            {  },{ })
                }
            }
        }

    }

    override fun onDestroy() {
        // Set before the system teardown so the watchdog thread and any pending consent or sign-in
        // results stop acting on this screen.
        beginDestroyed=true
        super.onDestroy()
    }

    /**
     * Hides the splash and shows a consent card on a grey background. Views get generated ids
     * because the buttons and their notes are positioned relative to each other.
     */
    private fun askPersonalized() {
        splash.visibility=View.GONE
        val activity=this
        //region LAYOUT
        val personalizedContainer=RelativeLayout(activity)
        val personalizedContainerParams=RelativeLayout.LayoutParams(scaleToScreen(300f).toInt(), scaleToScreen(460F).toInt())
        personalizedContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        personalizedContainer.layoutParams=personalizedContainerParams
        val gd1=GradientDrawable()
        gd1.cornerRadius=scaleToScreen(10F)
        gd1.setColor(Color.parseColor("#fafafa"))
        personalizedContainer.background = gd1

        rlTotal?.setBackgroundColor(Color.parseColor("#D0D0D0"))

        val title=TextView(activity)
        val titleParams=RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), RelativeLayout.LayoutParams.WRAP_CONTENT)
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        titleParams.topMargin=scaleToScreen(25F).toInt()
        title.layoutParams=titleParams
        val titleString="Dear user!" +
                "\n\nWe use Google AdMob and Facebook Audience Network to show ads. These ads support our work and enable further development of this app. In line with the new European General Data Protection Regulation (GDPR), we need your consent to serve ads tailored to you.\nCan your data be used to show ads customized for you?"
        val consentText=SpannableString(titleString)
        // The given character ranges of the message become links that open the matching policy
        // pages in a browser, drawn in the link colour. The LinkMovementMethod set below makes
        // these spans clickable.
        consentText.setSpan(object: ClickableSpan(){
            override fun onClick(widget: View) {
                openBrowser(activity,"https://support.google.com/admob/answer/6128543?hl=en")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color=Color.parseColor("#474cae")
            }
        }, 19,31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        consentText.setSpan(object: ClickableSpan(){
            override fun onClick(widget: View) {
                openBrowser(activity,"https://www.facebook.com/policy.php")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color=Color.parseColor("#474cae")
            }
        }, 36,61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // setText is called with an empty string only to apply size, colour, gravity and font. The
        // spannable text is assigned afterwards, because setText would overwrite it.
        setText(title, scaleToScreen(15F), Color.parseColor("#444444"),"", Gravity.START, false)
        title.text=consentText
        title.movementMethod= LinkMovementMethod.getInstance()
        title.id=View.generateViewId()
        personalizedContainer.addView(title)

        val agree=Button(activity)
        val agreeParams=RelativeLayout.LayoutParams(scaleToScreen(270F).toInt(), scaleToScreen(60F).toInt())
        agreeParams.addRule(RelativeLayout.BELOW, title.id)
        agreeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        agreeParams.topMargin=scaleToScreen(15F).toInt()
        setText(agree, scaleToScreen(21F), Color.parseColor("#ffffff"),"YES, I AGREE", Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, true)
        agree.layoutParams=agreeParams
        val gd2=GradientDrawable()
        gd2.cornerRadius=scaleToScreen(8F)
        gd2.setColor(Color.parseColor("#3cb879"))
        agree.background = gd2
        agree.setPadding(0,0,0,0 )
        agree.id=View.generateViewId()
        personalizedContainer.addView(agree)

        val recommended=TextView(activity)
        val recommendedParams=RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), RelativeLayout.LayoutParams.WRAP_CONTENT)
        // This note is aligned to the bottom of the agree button and drawn in translucent white,
        // so it sits inside the button under its label.
        recommendedParams.addRule(RelativeLayout.ALIGN_BOTTOM, agree.id)
        recommendedParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        recommendedParams.bottomMargin=scaleToScreen(3F).toInt()
        recommended.layoutParams=recommendedParams
        val recommendedString = "(ads may interest you)"
        setText(recommended, scaleToScreen(14F), Color.parseColor("#AAffffff"), recommendedString, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, false)
        personalizedContainer.addView(recommended)

        val disagree=Button(activity)
        val disagreeParams=RelativeLayout.LayoutParams(scaleToScreen(150F).toInt(), scaleToScreen(25F).toInt())
        disagreeParams.addRule(RelativeLayout.BELOW, agree.id)
        disagreeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        disagreeParams.topMargin=scaleToScreen(15F).toInt()
        setText(disagree, scaleToScreen(14F), Color.parseColor("#444444"),"NO, THANK YOU", Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, true)
        disagree.layoutParams=disagreeParams
        val gdDis=GradientDrawable()
        gdDis.cornerRadius=scaleToScreen(8F)
        gdDis.setColor(Color.parseColor("#00ffffff"))
        disagree.background = gdDis
        disagree.setPadding(0,0,0,0 )
        disagree.id=View.generateViewId()
        personalizedContainer.addView(disagree)

        val nonRecommended=TextView(activity)
        val nonRecommendedParams=RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), RelativeLayout.LayoutParams.WRAP_CONTENT)
        nonRecommendedParams.addRule(RelativeLayout.ALIGN_BOTTOM, disagree.id)
        nonRecommendedParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The negative bottom margin pushes this note below the disagree button's bottom edge.
        nonRecommendedParams.bottomMargin=scaleToScreen(-12F).toInt()
        nonRecommended.layoutParams=nonRecommendedParams
        val nonRecommendedString = "(ads will be random and boring)"
        setText(nonRecommended, scaleToScreen(14F), Color.parseColor("#88000000"), nonRecommendedString, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, false)
        personalizedContainer.addView(nonRecommended)


        // The closing words of this sentence link to the page named by the Privacy_Policy string
        // resource.
        val discl=SpannableString( "You can always change this answer from \"Info\" section within the app. Learn how your data is used")
        discl.setSpan(object: ClickableSpan(){
            override fun onClick(widget: View) {
                openBrowser(activity,getString(R.string.Privacy_Policy))
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color=Color.parseColor("#474cae")
            }
        }, 70,97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val disclaimer=TextView(activity)
        val disclaimerParams=RelativeLayout.LayoutParams(scaleToScreen(267f).toInt(), RelativeLayout.LayoutParams.WRAP_CONTENT)
        disclaimerParams.addRule(RelativeLayout.BELOW, disagree.id)
        disclaimerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        disclaimerParams.topMargin=scaleToScreen(33F).toInt()
        disclaimerParams.bottomMargin=scaleToScreen(20F).toInt()
        disclaimer.layoutParams=disclaimerParams
        setText(disclaimer, scaleToScreen(13F), Color.parseColor("#88000000"), "", Gravity.START,false)
        disclaimer.text=discl
        disclaimer.movementMethod= LinkMovementMethod.getInstance()
        personalizedContainer.addView(disclaimer)
        //endregion

        rlTotal?.addView(personalizedContainer)

        // Agree stores personalized 1 and PERSONALIZED; disagree stores 2 and NON_PERSONALIZED.
        // Both then remove the card, restore the splash and white background, and build the menu.
        // The stored answer makes continueExecution skip the check on later starts, apart from the
        // openCount 19 re-check.
        agree.setOnClickListener(object: android.view.View.OnClickListener{
            override fun onClick(v: View?) {
                progress.personalized.value=1
                val consentInformation = ConsentInformation.getInstance(activity)
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
                Toast.makeText(baseContext, "Thank you for your choice", Toast.LENGTH_SHORT).show()
                rlTotal?.removeView(personalizedContainer)
                splash.visibility=View.VISIBLE
                rlTotal?.setBackgroundColor(Color.parseColor("#ffffff"))
                finalLayout()
            }
        })

        disagree.setOnClickListener(object: android.view.View.OnClickListener{
            override fun onClick(v: View?) {
                progress.personalized.value=2
                val consentInformation = ConsentInformation.getInstance(activity)
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
                rlTotal?.removeView(personalizedContainer)
                splash.visibility=View.VISIBLE
                rlTotal?.setBackgroundColor(Color.parseColor("#ffffff"))
                finalLayout()
            }
        })
    }

    /**
     * A press flash: the scale drops to 75% at once, then returns to full size after a 50 ms
     * delay, with both steps at zero duration. clearAnimation first stops any view animation still
     * attached.
     */
    private fun clickAnim(v: View){
        v.clearAnimation()
        val animatorSet=AnimatorSet()
        val animatorShrink=AnimatorSet()
        val animatorExtend=AnimatorSet()
        animatorShrink.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 0.75f),
                ObjectAnimator.ofFloat(v, "scaleY", 0.75f)
        )
        animatorShrink.setDuration(0)
        animatorExtend.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1f),
                ObjectAnimator.ofFloat(v, "scaleY", 1f)
        )
        animatorExtend.setDuration(0).startDelay=50
        animatorSet.playSequentially(animatorShrink, animatorExtend)
        animatorSet.start()
    }

    /**
     * Sizes are set in raw pixels because callers pass values already scaled by scaleToScreen.
     */
    private fun setText(textView: TextView, textSize:Float, color:Int, text:String, gravity:Int, bold:Boolean) {
        val typeFace: Typeface = if (bold) {Typeface.create("sans-serif", Typeface.BOLD)} else { Typeface.create("sans-serif", Typeface.NORMAL) }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.text = text
        textView.setTextColor(color)
        textView.gravity = gravity
        textView.typeface = typeFace
    }

}
