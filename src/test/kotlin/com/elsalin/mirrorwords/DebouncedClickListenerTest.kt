/*
 * Checks that DebouncedClickListener drops a click that comes 300 ms or less after an earlier one,
 * moving only the fake clock.
 */
package com.elsalin.mirrorwords

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebouncedClickListenerTest {
    @Test
    fun clicksWithin300MsOfTheLastOneAreDropped() {
        var clicks = 0
        val view = View(RuntimeEnvironment.getApplication())
        view.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) { clicks++ }
        })
        // Clicks come at 1 s, 1.3 s and 1.601 s; the one exactly 300 ms after the first is dropped
        // and the other two pass, giving 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        view.performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(301))
        view.performClick()
        assertEquals(2, clicks)
    }
}
