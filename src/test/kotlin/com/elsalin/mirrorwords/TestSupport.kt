package com.elsalin.mirrorwords

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Settings is a process-wide singleton that keeps the preferences of the first test's context:
 * each test empties those.
 */
fun freshSettings(): Settings = Settings.getInstance(RuntimeEnvironment.getApplication()).also {
    val prefs = Settings::class.java.getDeclaredField("prefs").apply { isAccessible = true }
    (prefs.get(it) as SharedPreferences).edit().clear().commit()
}

/** Runs the main looper for ms of the fake clock (this also spaces clicks past the 300 ms debounce). */
fun settle(ms: Long = 1000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get().also { settle() }

fun View.all(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

fun Activity.views() = window.decorView.all()

fun texts(views: List<View>) = views.filterIsInstance<TextView>().map { it.text.toString() }

fun Activity.texts() = texts(views())

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

fun dialogTexts() = texts(dialog().window!!.decorView.all())

/** Clicks the view showing exactly this text, in the activity or else in the latest dialog. */
fun Activity.click(text: String) {
    settle()
    val byText = { v: View -> v is TextView && v.text.toString() == text }
    (views().firstOrNull(byText) ?: dialog().window!!.decorView.all().first(byText)).performClick()
    settle()
}

fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

fun page(type: Class<out Activity>, from: String? = null): Intent =
    Intent(RuntimeEnvironment.getApplication(), type).apply { if (from != null) putExtra("from", from) }

fun Activity.startedClass() = nextStarted()?.component?.className

/** Taps the link on the word in the first text that holds it. */
fun Activity.clickLink(word: String) {
    val text = views().filterIsInstance<TextView>().first { word in it.text.toString() }.text as Spanned
    val at = text.indexOf(word)
    text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(window.decorView)
    settle()
}
