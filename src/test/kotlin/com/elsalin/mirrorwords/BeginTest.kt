/*
 * Drives the launcher activity Begin under Robolectric through the first-launch ads question, the
 * menu it leads to, the menu's play swap and the pages it starts, the score button's sign-in and
 * leaderboard, and the rate prompt on back. Each test empties the shared Settings before Begin is
 * built, because Begin reads the stored answers and opening count when it starts. Clicks go
 * through tap or click, which settle the looper on both sides. Started activities come back from
 * the shadow's queue one per call, so the order of nextStarted calls matters.
 */
package com.elsalin.mirrorwords

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.RelativeLayout
import com.a.a.a_2
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.LeaderboardsClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeginTest {
    /** A launch with the ads question answered, which goes straight to the menu. */
    private fun answeredLaunch(openCount: Int = 1): Pair<Settings, Begin> {
        // An empty store first, so no earlier test's answers or counts reach this launch.
        val settings = freshSettings()
        // A personalized answer of 1 together with eeaCitizen 1 is what the tests treat as an
        // answered question, and Begin then opens straight on the menu.
        settings.personalized.value = 1
        settings.eeaCitizen.value = 1
        // One less than the wanted opening is stored, so this launch counts as opening number
        // openCount; answeredLaunch(19) stores 18.
        settings.openCount.value = openCount - 1
        return settings to start(Begin::class.java)
    }

    /**
     * The tests use index 1 as play (then story), 2 as score (then survival), 3 as info and 4 as
     * share, and expect five children once the menu is up.
     */
    private fun Begin.menu(i: Int) =
        (findViewById<RelativeLayout>(R.id.totalLayout).getChildAt(0) as RelativeLayout).getChildAt(i)

    /**
     * Settling a second of fake clock on each side keeps every tap past the 300 ms debounce and
     * runs whatever the tap posted.
     */
    private fun Begin.tap(i: Int) { settle(); menu(i).performClick(); settle() }

    private fun Activity.started() = nextStarted()!!.component!!.className

    @Test
    fun firstLaunchAsksTheAdsQuestionAndYesShowsTheMenu() {
        val settings = freshSettings()
        val begin = start(Begin::class.java)
        // The screen asking the question also holds an a_2 view.
        assertTrue(begin.views().any { it is a_2 })
        assertTrue("YES, I AGREE" in begin.texts())
        begin.click("YES, I AGREE")
        assertEquals(1, settings.personalized.value)
        // The yes answer is stored in Settings and also given to the consent service.
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(begin).consentStatus)
        assertFalse("YES, I AGREE" in begin.texts())
        // Five children under the menu's parent means the whole menu is shown.
        assertEquals(5, (begin.menu(0).parent as RelativeLayout).childCount)
    }

    @Test
    fun consentBranchesStoredAnswerNineteenthOpeningAndNoAnswerInTime() {
        val (_, later) = answeredLaunch()
        assertFalse("YES, I AGREE" in later.texts())
        // The 19th opening asks the consent service again, which still knows no answer.
        val (_, nineteenth) = answeredLaunch(19)
        assertTrue("YES, I AGREE" in nineteenth.texts())
        // A consent request with no answer within 2.5 s: the menu shows, and the late answer is dropped.
        freshSettings()
        // Settings were just emptied, so Begin must ask the consent service.
        shadowOf(Looper.getMainLooper()).pause() // holds the consent answer back
        // Only create() runs, so the request is under way without a resume.
        val waiting = Robolectric.buildActivity(Begin::class.java).create().get()
        Thread.sleep(300) // the watchdog thread starts its 2.5 s on the fake clock
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        // Real time for the watchdog thread to see the advanced clock and post the menu.
        Thread.sleep(500)
        // Idling the paused looper runs the held tasks, the late consent answer among them.
        settle()
        assertFalse("YES, I AGREE" in waiting.texts())
        assertEquals(5, (waiting.menu(0).parent as RelativeLayout).childCount)
    }

    @Test
    fun menuPlaySwapsToStoryAndSurvivalAndBackSwapsBack() {
        val (_, begin) = answeredLaunch()
        // The first tap on play swaps the menu items and starts no page.
        begin.tap(1)
        assertEquals(null, begin.nextStarted())
        begin.tap(1)
        assertEquals(StoryBlocks::class.java.name, begin.started())
        begin.tap(2)
        assertEquals(ObjectivePageEndless::class.java.name, begin.started())
        // Back undoes the swap, so index 1 is play again and starts nothing.
        begin.onBackPressed()
        begin.tap(1)
        assertEquals(null, begin.nextStarted())
        begin.onBackPressed()
        begin.tap(3)
        assertEquals(InfoGeneral::class.java.name, begin.started())
        begin.tap(4)
        // Share sends a chooser whose wrapped intent carries a text ending in the app's store id.
        val chooser = begin.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.endsWith("id=com.elsalin.mirrorwords"))
    }

    @Test
    fun scoreOffersPlayNowThenSignsInSubmitsAndShowsTheLeaderboard() {
        val (settings, begin) = answeredLaunch()
        begin.tap(2)
        // With no counts stored the score button offers Play Now, which opens the survival rules.
        begin.click("Play Now")
        assertEquals(ObjectivePageEndless::class.java.name, begin.started())

        // With these counts the leaderboard is expected to receive a score of 3.
        settings.wowEffect.value = 2
        settings.crazyEffect.value = 1
        begin.tap(2)
        // Not signed in yet, so the score button first starts sign-in for a result.
        val signIn = shadowOf(begin).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.action)
        // An OK result with an account name finishes sign-in, and Begin goes on to open the
        // leaderboard for a result.
        shadowOf(begin).receiveResult(signIn.intent, Activity.RESULT_OK,
                Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "player@example.com"))
        val board = shadowOf(begin).nextStartedActivityForResult
        assertEquals(9004, board.requestCode)
        assertEquals(3L, board.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0))
        // Signed in now: the leaderboard opens at once.
        begin.tap(2)
        assertEquals(9004, shadowOf(begin).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun failedSignInShowsItsMessageOrSignInError() {
        val (settings, begin) = answeredLaunch()
        // A stored count makes the score button go to sign-in instead of Play Now.
        settings.snailEffect.value = 1
        begin.tap(2)
        val signIn = shadowOf(begin).nextStartedActivityForResult.intent
        // A cancelled result with no status message shows the generic error text.
        shadowOf(begin).receiveResult(signIn, Activity.RESULT_CANCELED, Intent())
        assertTrue("Sign-in error" in dialogTexts())
        shadowOf(begin).receiveResult(signIn, Activity.RESULT_CANCELED,
                Intent().putExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE, "Network down"))
        assertTrue("Network down" in dialogTexts())
    }

    @Test
    fun ratePromptAtAnEvenOpeningReturns20WhichClosesBegin() {
        val (settings, begin) = answeredLaunch(2)
        // At opening 2, back starts RateNew for a result instead of closing Begin.
        begin.onBackPressed()
        val prompt = shadowOf(begin).nextStartedActivityForResult
        // The prompt's intent is started by hand, since the shadow only records it.
        val rate = start(RateNew::class.java, prompt.intent)
        rate.click("Yes!")
        assertTrue("How about a rating in the app store then?" in rate.texts())
        rate.click("Ok, sure.")
        assertEquals("market://details?id=com.elsalin.mirrorwords", rate.nextStarted()!!.dataString)
        assertTrue(settings.stopRate.value)
        assertEquals(20, shadowOf(rate).resultCode)
        assertTrue(rate.isFinishing)
        val later = start(RateNew::class.java, prompt.intent)
        later.click("Ask me later")
        assertEquals(20, shadowOf(later).resultCode)
        // Result code 20 from the prompt, whichever answer was chosen, closes Begin.
        shadowOf(begin).receiveResult(prompt.intent, 20, null)
        assertTrue(begin.isFinishing)
    }
}
