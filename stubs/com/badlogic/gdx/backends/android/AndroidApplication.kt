// A stand-in for libGDX's AndroidApplication: an Activity that shows one plain full-screen View,
// runs the game's create once and then render every ~16 ms on the main looper while resumed, sends
// touch-downs on the View to the input processor in View pixels (y from the top), and calls
// dispose when destroyed. The engine is not rebuilt.
package com.badlogic.gdx.backends.android

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.Window
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.GL20

open class AndroidApplication : Activity() {
    private var listener: ApplicationAdapter? = null
    private var config: AndroidApplicationConfiguration? = null
    private lateinit var graphics: Graphics
    private lateinit var files: Files
    private val gl = GL20()
    private val input = Input()
    private val handler = Handler(Looper.getMainLooper())
    private var created = false
    private var running = false
    private var lastFrameTime = -1L

    private val frame = object : Runnable {
        override fun run() {
            if (!running) return
            val now = SystemClock.uptimeMillis()
            graphics.deltaTime = if (lastFrameTime < 0) 0f else (now - lastFrameTime) / 1000f
            lastFrameTime = now
            useStatics()
            if (!created) {
                created = true
                listener?.create()
            }
            listener?.render()
            if (running) handler.postDelayed(this, FRAME_MILLIS)
        }
    }

    fun initialize(listener: ApplicationAdapter, config: AndroidApplicationConfiguration) {
        this.listener = listener
        this.config = config
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = GameView(this)
        setContentView(view)
        graphics = Graphics(view)
        files = Files(assets)
        useStatics()
    }

    /** Finishes the Activity. */
    fun exit() = finish()

    override fun onResume() {
        super.onResume()
        if (listener != null && !running) {
            running = true
            lastFrameTime = -1L
            useStatics()
            handler.post(frame)
        }
    }

    override fun onPause() {
        running = false
        handler.removeCallbacks(frame)
        super.onPause()
    }

    override fun onDestroy() {
        running = false
        handler.removeCallbacks(frame)
        if (created) {
            useStatics()
            listener?.dispose()
        }
        super.onDestroy()
    }

    private fun useStatics() {
        Gdx.app = this
        Gdx.graphics = graphics
        Gdx.files = files
        Gdx.gl = gl
        Gdx.input = input
    }

    /** The full-screen View: a touch-down reaches the input processor in its pixels, y from the top. */
    private inner class GameView(context: Context) : View(context) {
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                val index = event.actionIndex
                input.processor?.touchDown(event.getX(index).toInt(), event.getY(index).toInt(), event.getPointerId(index), 0)
            }
            return true
        }
    }

    companion object {
        /** The time between two frames, about 60 a second. */
        const val FRAME_MILLIS = 16L
    }
}
