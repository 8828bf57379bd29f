// Stand-in for the splash's circular progress bar library (short names as the app calls them):
// a View that draws a background ring and a coloured arc, and spins without end after a(true).
package com.a.a

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

class a_2(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.BLACK; strokeWidth = 4f }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.GRAY; strokeWidth = 2f }
    private val bounds = RectF()
    private val spinHandler = Handler(Looper.getMainLooper())
    private var indeterminate = false
    private var spinStart = 0L

    /** One spin step each 16 ms: the view turns a full circle each 1.5 s. */
    private val spinStep = object : Runnable {
        override fun run() {
            rotation = (SystemClock.uptimeMillis() - spinStart) % 1500 * 360f / 1500
            spinHandler.postDelayed(this, 16)
        }
    }

    /** Colour of the arc. */
    fun setColor(color: Int) { ringPaint.color = color; invalidate() }

    /** As in the library, the background colour is the colour of the ring's track, not a View background. */
    override fun setBackgroundColor(color: Int) { trackPaint.color = color; invalidate() }

    fun setProgressBarWidth(width: Float) { ringPaint.strokeWidth = width; invalidate() }

    fun setBackgroundProgressBarWidth(width: Float) { trackPaint.strokeWidth = width; invalidate() }

    /** Indeterminate mode: true starts the endless spin, false stops it. */
    fun a(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        spinHandler.removeCallbacks(spinStep)
        if (indeterminate) {
            spinStart = SystemClock.uptimeMillis()
            spinHandler.post(spinStep)
        } else {
            rotation = 0f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = maxOf(ringPaint.strokeWidth, trackPaint.strokeWidth) / 2f
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        // A quarter of the ring; the spin turns it round the centre.
        canvas.drawArc(bounds, -90f, 90f, false, ringPaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (indeterminate) {
            spinHandler.removeCallbacks(spinStep)
            spinHandler.post(spinStep)
        }
    }

    override fun onDetachedFromWindow() {
        spinHandler.removeCallbacks(spinStep)
        super.onDetachedFromWindow()
    }
}
