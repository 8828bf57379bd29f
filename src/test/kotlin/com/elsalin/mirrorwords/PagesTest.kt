/*
 * Opens the app's pages one at a time with Robolectric and checks what each shows, what it stores
 * in Settings and in the consent service, and which page it starts next. Most pages read a "from"
 * extra, which page builds, and the tests show the same page acting differently for "StoryBlocks",
 * "fail" and "points". Each test empties Settings first and then sets just the counters it needs,
 * such as level slots, the current level or the quality and error counts. Texts, links and dialog
 * buttons are found by their shown text.
 */
package com.elsalin.mirrorwords

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.GridLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.LeaderboardsClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @Test
    fun aViewGivenOnePairOfRulesKeepsNoRuleOfTheViewBefore() {
        // One builder, two views: the second is given only ALIGN_PARENT_BOTTOM and must hold no
        // rule of the first.
        val builder = ButtonFactory(RuntimeEnvironment.getApplication())
        val parent = RelativeLayout(builder)
        builder.addRelativeView(builder.typeText, parent, rules = arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_TOP, 0),
            intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)), onClick = {})
        val view = builder.addRelativeView(builder.typeText, parent, rules = arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)), onClick = {})
        val rules = (view.layoutParams as RelativeLayout.LayoutParams).rules
        // A slot of 0 means the rule is unset; TRUE marks a rule that takes no anchor view.
        assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL])
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
    }

    @Test
    fun infoLinksToPersonalizedAdsInsideTheEeaAndRatesAndShares() {
        val settings = freshSettings()
        val info = start(InfoGeneral::class.java)
        assertTrue(info.texts().any { it.startsWith("Copyright") && "Privacy Policy and Terms" in it })
        // With emptied Settings the Personalized Ads link is shown and opens PrivacyPolicy; with
        // eeaCitizen set to 2 it is gone.
        info.clickLink("Personalized Ads")
        assertEquals(PrivacyPolicy::class.java.name, info.startedClass())
        // Rate opens the store page and also sets stopRate.
        info.click("\u2b50 Rate \u2b50")
        assertEquals("market://details?id=com.elsalin.mirrorwords", info.nextStarted()!!.dataString)
        assertTrue(settings.stopRate.value)
        info.click("Share")
        assertEquals(Intent.ACTION_CHOOSER, info.nextStarted()!!.action)

        settings.eeaCitizen.value = 2
        assertFalse(start(InfoGeneral::class.java).texts().any { "Personalized Ads" in it })
    }

    @Test
    fun personalizedAdsYesNoAndReset() {
        val settings = freshSettings()
        // Read on each call, since every answer below changes it.
        val consent = { ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).consentStatus }
        val yes = start(PrivacyPolicy::class.java)
        yes.click("YES, I AGREE")
        assertEquals(1, settings.personalized.value)
        assertEquals(ConsentStatus.PERSONALIZED, consent())
        assertTrue(yes.isFinishing)
        start(PrivacyPolicy::class.java).click("NO, THANK YOU")
        assertEquals(2, settings.personalized.value)
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent())
        val reset = start(PrivacyPolicy::class.java)
        // Reset asks for confirmation; yes clears the stored answer and the consent status and
        // leaves the page open.
        reset.clickLink("Reset")
        reset.click("Yes")
        assertEquals(0, settings.personalized.value)
        assertEquals(ConsentStatus.UNKNOWN, consent())
        assertFalse(reset.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun levelButtonsShowStateAndNumberAndOpenTheirGoal() {
        val settings = freshSettings()
        // Slot 0 is set to 0, slot 1 to -1 and slot 2 is left unset; the two set slots show their
        // numbers and every other button is blank.
        settings.levelSlots[0].value = 0
        settings.levelSlots[1].value = -1
        val controller = Robolectric.buildActivity(StoryBlocks::class.java).setup()
        val blocks = controller.get()
        val grid = blocks.views().filterIsInstance<GridLayout>().single()
        val buttons = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }
        assertEquals(listOf("1", "2") + List(14) { "" }, buttons.map { it.text.toString() })
        // Backgrounds are set later, so this waits up to 100 rounds of 50 ms, real and fake,
        // before reading the centre pixel.
        val colour = { i: Int ->
            repeat(100) { if (buttons[i].background == null) { Thread.sleep(50); settle(50) } }
            val bitmap = (buttons[i].background as BitmapDrawable).bitmap
            bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        }
        // The three slot states are each expected to give a different colour.
        assertEquals(Color.parseColor("#6A1B9A"), colour(0))
        assertEquals(Color.parseColor("#117B96"), colour(1))
        assertEquals(Color.parseColor("#6E6E6E"), colour(2))

        // A button whose slot is unset starts nothing.
        settle(); buttons[2].performClick()
        assertNull(blocks.nextStarted())
        // A slot of -1 opens its goal marked from "StoryBlocks" and stores its index as the
        // current level.
        settle(); buttons[1].performClick()
        val goal = blocks.nextStarted()!!
        assertEquals(ObjectivePageStory::class.java.name, goal.component!!.className)
        assertEquals("StoryBlocks", goal.getStringExtra("from"))
        assertEquals(1, settings.currentLevel.value)
        // A slot of 0 asks about a replay first; yes opens the goal and stores index 0.
        settle(); buttons[0].performClick()
        assertTrue("Do want to replay level 1?" in dialogTexts())
        blocks.click("Yes")
        assertEquals(ObjectivePageStory::class.java.name, blocks.startedClass())
        assertEquals(0, settings.currentLevel.value)

        settings.levelSlots[2].value = -1
        // Pausing and resuming makes the page read the slots again, so slot 2 now shows 3.
        controller.pause().resume()
        assertEquals("3", buttons[2].text.toString())
    }

    @Test
    fun levelGoalStartsTheLevelOrOffersARepeatAfterAFail() {
        val settings = freshSettings()
        settings.currentLevel.value = 2
        val goal = start(ObjectivePageStory::class.java, page(ObjectivePageStory::class.java, "StoryBlocks"))
        // The current level index 2 is shown as Level 3, along with the text of rule 2.
        assertTrue("Level 3" in goal.texts())
        assertTrue(ResultRules().describeRule(2) in goal.texts())
        goal.click("Start")
        assertEquals(ModeStory::class.java.name, goal.startedClass())
        assertTrue(goal.isFinishing)

        val failed = start(ObjectivePageStory::class.java, page(ObjectivePageStory::class.java, "fail"))
        assertTrue("Failed!" in failed.texts())
        failed.click("Repeat Level")
        // From "fail", Repeat Level only closes the goal page; from "points", Start does the same.
        assertNull(failed.nextStarted())
        assertTrue(failed.isFinishing)

        val points = start(ObjectivePageStory::class.java, page(ObjectivePageStory::class.java, "points"))
        points.click("Start")
        assertNull(points.nextStarted())
        assertTrue(points.isFinishing)

        assertFalse(settings.exitCommand.value)
        // Back on the goal page sets exitCommand.
        start(ObjectivePageStory::class.java, page(ObjectivePageStory::class.java, "StoryBlocks")).onBackPressed()
        assertTrue(settings.exitCommand.value)
    }

    @Test
    fun levelSummaryTotalsStoresTheResultAndUnlocksTheNextLevel() {
        val settings = freshSettings()
        settings.currentLevel.value = 4
        settings.wowSound.value = 2
        settings.excellentSound.value = 3
        settings.wrongSound.value = 1
        val summary = start(PointsPageStory::class.java, page(PointsPageStory::class.java))
        // Level index 4 is shown as Level 5, and these counts are expected to total 15.
        assertTrue("Level 5 summary" in summary.texts())
        assertTrue("Total...............15 points" in summary.texts())
        // The summary stores a result in this level's slot and sets the next slot to -1.
        assertEquals(1, settings.levelSlots[4].value)
        assertEquals(-1, settings.levelSlots[5].value)
        summary.click("Next Level")
        val next = summary.nextStarted()!!
        assertEquals(ObjectivePageStory::class.java.name, next.component!!.className)
        assertEquals("points", next.getStringExtra("from"))
        assertEquals(5, settings.currentLevel.value)
    }

    @Test
    fun failPageRepeatsTheLevelThroughItsGoal() {
        val settings = freshSettings()
        val fail = start(FailPage::class.java, page(FailPage::class.java))
        // The page shows this text, a two-line message.
        assertTrue("Level failed!\nToo many errors" in fail.texts())
        fail.click("Repeat Level")
        val goal = fail.nextStarted()!!
        assertEquals(ObjectivePageStory::class.java.name, goal.component!!.className)
        assertEquals("points", goal.getStringExtra("from"))
        // As on the goal page, back sets exitCommand.
        start(FailPage::class.java, page(FailPage::class.java)).onBackPressed()
        assertTrue(settings.exitCommand.value)
    }

    @Test
    fun survivalRulesStartTheGame() {
        freshSettings()
        val rules = start(ObjectivePageEndless::class.java)
        assertTrue("Survival mode" in rules.texts())
        rules.click("Start")
        assertEquals(ModeEndless::class.java.name, rules.startedClass())
    }

    @Test
    fun survivalSummaryTotalsAndShowsTheRangeAfterSigningIn() {
        val settings = freshSettings()
        settings.wowEffect.value = 1
        settings.snailEffect.value = 2
        settings.crazyEffect.value = 1
        val summary = start(PointsPageEndless::class.java)
        // These counts are expected to total 4, the score later sent to the leaderboard.
        assertTrue("Total...............4 points" in summary.texts())
        summary.click("Your range")
        val signIn = shadowOf(summary).nextStartedActivityForResult.intent
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.action)
        // The result code is 0, RESULT_CANCELED, yet with an account name given the page still
        // goes on to the leaderboard.
        shadowOf(summary).receiveResult(signIn, 0, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "p@example.com"))
        val board = shadowOf(summary).nextStartedActivityForResult.intent
        assertEquals(4L, board.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0))
        summary.onBackPressed()
        assertTrue(settings.exitCommand.value)
    }
}
