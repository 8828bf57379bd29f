package com.elsalin.mirrorwords

import android.os.SystemClock
import android.view.View

// Ignores a click that comes within 300 ms of the previous one
abstract class DebouncedClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val clickTime = SystemClock.uptimeMillis()
        val timeSinceLastClick = clickTime - lastClickTime
        // Updated even for ignored clicks, so clicks kept under 300 ms apart are all dropped, as
        // is a gap of exactly 300 ms.
        lastClickTime = clickTime

        if (timeSinceLastClick <= 300) {
            return
        }
        onDebouncedClick(v)
    }
}
