/*
 * Shows an end-of-round summary that weights the count of each emoji outcome read from the shared
 * Settings, shows one row per outcome and totals them. onCreate sizes the panel from the screen
 * height, adds a coloured header with a back arrow, then fills a content area below it through
 * buildScoreRows. The total is kept in totalPoints and sent to a Games leaderboard right away if
 * an account is already signed in. Otherwise the "Your range" button starts sign-in, and
 * onActivityResult submits the score and opens the leaderboard once sign-in succeeds. Leaving by
 * the back arrow or the back key sets exitCommand to true, while "Repeat" only finishes.
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnSuccessListener

class PointsPageEndless : Activity() {

    /**
     * onActivityResult acts only on this code, so results coming back from the leaderboard screen
     * (9004) pass through untouched.
     */
    private val signInRequestCode = 1000
    private lateinit var points: Settings
    private var screenHeight: Float = 0f
    /**
     * Set in buildScoreRows during onCreate, so it already holds the total when onActivityResult
     * later submits it after sign-in.
     */
    private var totalPoints:Long = 0
    private lateinit var buttons: ButtonFactory

    // ------------------------------------------------------------
    // No-op click and dialog actions
    // ------------------------------------------------------------
    private object NoOpAction : () -> Unit {
        override fun invoke() {
            // do nothing
        }
    }

    /**
     * These empty callbacks fill the required handlers of rows, labels and dialog buttons that
     * should do nothing when tapped.
     */
    private object NoOpCancelAction : () -> Unit {
        override fun invoke() {}
    }

    private object NoOpOkAction : () -> Unit {
        override fun invoke() {}
    }

    private object NoOpBackAction : () -> Unit {
        override fun invoke() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pointspage_endless)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // dpToPx scales by screenHeight, so this must run before any sizing; an earlier call would
        // return 0.
        screenHeight = displayMetrics.heightPixels.toFloat()
        val screenWidth = displayMetrics.widthPixels.toFloat()

        points = Settings.getInstance(this)
        buttons = ButtonFactory(this)

        val layout = findViewById<RelativeLayout>(R.id.pointsEndlessLay)
        val lp = layout.layoutParams
        // On a 1080x1920 portrait screen the height is 524*0.001458*1920 ≈ 1466 px and the width
        // is 1080*0.9 = 972 px; landscape uses a scaled 480 instead.
        lp.height = dpToPx(524f).toInt()
        lp.width = if (screenWidth > screenHeight) dpToPx(480f).toInt() else (screenWidth * 0.9f).toInt()
        layout.layoutParams = lp

        val headerId = addHeader(layout, "Summary")

        val scrollable = RelativeLayout(this)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the area spans the panel and sits under
        // the header.
        scrollable.layoutParams = RelativeLayout.LayoutParams(-1, -2).apply {
            addRule(RelativeLayout.BELOW, headerId)
        }
        scrollable.id = View.generateViewId()
        layout.addView(scrollable)

        buildScoreRows(scrollable)
    }

    // ------------------------------------------------------------
    // Helper to build all score rows
    // ------------------------------------------------------------
    private fun buildScoreRows(parent: RelativeLayout) {

        // ---------------- Scores Section ----------------
        buttons.addAnchor(parent)

        // The weights are 4, 3, 2, 1 and -2, so 3 wow and 2 crazy give 12 + (-4) = 8.
        val wowPts = points.wowEffect.value * 4
        val excellentPts = points.excellentEffect.value * 3
        val neutralPts = points.neutralEffect.value * 2
        val snailPts = points.snailEffect.value * 1
        val crazyPts = points.crazyEffect.value * -2

        // Each row is laid out below the row whose id it receives, so the ids chain the rows top
        // to bottom; the first row gets no anchor id.
        val wowId = buttons.addLabeledRow(parent,
            firstText = "${points.wowEffect.value} ", emoji = "emojis/wow.png",
            secondText = ".........x4 =${formatScore(wowPts)} points").id

        val excellentId = buttons.addLabeledRow(parent, wowId,
            "${points.excellentEffect.value} ", "emojis/excellent.png",
            ".........x3 =${formatScore(excellentPts)} points").id

        val neutralId = buttons.addLabeledRow(parent, excellentId,
            "${points.neutralEffect.value} ", "emojis/neutral.png",
            ".........x2 =${formatScore(neutralPts)} points").id

        val snailId = buttons.addLabeledRow(parent, neutralId,
            "${points.snailEffect.value} ", "emojis/snail.png",
            ".........x1 =${formatScore(snailPts)} points").id

        val crazyId = buttons.addLabeledRow(parent, snailId,
            "${points.crazyEffect.value} ", "emojis/sad.png",
            ".....x(-2) =${formatScore(crazyPts)} points").id

        // The sum is computed as Int and widened for submitScore; it goes negative when crazy
        // results outweigh the rest.
        totalPoints = (wowPts + excellentPts + neutralPts + snailPts + crazyPts).toLong()
        buttons.addRelativeView(
            buttons.typeText, parent,
            width = -2,
            height = -2,
            topMargin = 20f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.BELOW, crazyId),
                intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
            ),
            backImg = "transp",
            text = "Total...............${totalPoints} points",
            textSize = 24f,
            onClick = NoOpAction
        )

        // Finishes without setting exitCommand, unlike the back arrow and the back key.
        buttons.addRelativeView(
            buttons.typeText, parent,
            buttons.slotLeftRow,
            fallbackSize = 50f,
            topMargin = 25f,
            onClick = { finish() },
            text = "Repeat",
            textSize = 20f
        )

        // Only an account that is already signed in gets an immediate submission; with no account,
        // submission waits for the sign-in flow.
        val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null)
            Games.getLeaderboardsClient(this, account)
                .submitScore(getString(R.string.leaderboard_leaderboard), totalPoints)

        // account is captured when the rows are built, so this button keeps starting sign-in even
        // after a sign-in made from this screen succeeds.
        buttons.addRelativeView(
            buttons.typeText, parent,
            buttons.slotRightRow,
            fallbackSize = 50f,
            topMargin = 25f,
            text = "Your range",
            textSize = 20f,
            onClick = { if (account != null) showLeaderboard(account) else startSignIn() }
        )
    }

    private fun showLeaderboard(account: GoogleSignInAccount) {
        Games.getLeaderboardsClient(this, account)
            .getLeaderboardIntent(getString(R.string.leaderboard_leaderboard))
            .addOnSuccessListener(object : OnSuccessListener<Intent> {
                override fun onSuccess(intent: Intent) {
                    // onActivityResult does not handle this request code, so closing the
                    // leaderboard has no effect here.
                    startActivityForResult(intent, 9004)
                }
            })
    }

    private fun startSignIn() {
        val signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        val intent = signInClient.signInIntent
        startActivityForResult(intent, signInRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Skips the result when the activity is already finishing, so no dialog or leaderboard is
        // opened over a closing screen.
        if (requestCode == signInRequestCode && !isFinishing) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result.isSuccess) {
                val account = result.signInAccount
                account?.let {
                    Games.getLeaderboardsClient(this, it)
                        .submitScore(getString(R.string.leaderboard_leaderboard), totalPoints)
                    showLeaderboard(it)
                }
            } else {
                // Uses the fallback text both when the status message is null and when it is
                // empty.
                val msg = result.status.statusMessage?.ifEmpty { "Sign-in error" } ?: "Sign-in error"
                ConfirmDialog(this)
                    .showConfirmDialog(msg, "Ok", "Cancel",
                        onNoClick = NoOpCancelAction,
                        onYesClick = NoOpOkAction)
            }
        }
    }

    /**
     * Pads values 0 to 9 with three spaces and all others with one, so 8 gives "   8", 12 gives "
     * 12" and -4 gives " -4".
     */
    private fun formatScore(n: Int): String {
        return when {
            n < 0 -> " "
            n < 10 -> "   "
            else -> " "
        } + n.toString()
    }

    // Scales a design size relative to the screen height
    private fun dpToPx(dp: Float): Float = dp * 0.001458f * screenHeight

    override fun onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity, so the flag is already true
        // when the screen closes.
        points.exitCommand.value = true
        super.onBackPressed()
    }

    private fun addHeader(parent: RelativeLayout, text: String): Int {
        val header = RelativeLayout(this)
        // The header spans the full width and is a scaled 45 tall, about 126 px on a 1920 px high
        // screen.
        val headerLp = RelativeLayout.LayoutParams(-1, dpToPx(45f).toInt()).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        header.setBackgroundColor(Color.parseColor("#2d9cb4"))
        header.layoutParams = headerLp
        header.id = View.generateViewId()

        // The arrow's id is kept so the title can be placed END_OF it.
        val backId = buttons.addRelativeView(
            buttons.typeImage, header,
            defaultSize = 46.25f,
            fallbackSize = 37f,
            startMargin = 3f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.ALIGN_PARENT_LEFT, 0),
                intArrayOf(RelativeLayout.CENTER_VERTICAL, 0)
            ),
            backImg = "drawables/backarrow.png",
            clickable = true,
            onClick = { points.exitCommand.value = true; finish() }
        ).id

        buttons.addRelativeView(
            buttons.typeText, header,
            width = -2,
            height = -2,
            startMargin = 15f,
            rules = arrayOf(
                intArrayOf(RelativeLayout.END_OF, backId),
                intArrayOf(RelativeLayout.CENTER_VERTICAL, 0)
            ),
            backImg = "transp",
            text = text,
            textSize = 22f,
            textColor = "#ffffff",
            onClick = NoOpBackAction
        )

        // The returned id anchors the content area BELOW the header in onCreate.
        parent.addView(header)
        return header.id
    }
}
