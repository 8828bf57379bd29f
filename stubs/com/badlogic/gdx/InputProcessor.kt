// A stand-in for libGDX's InputProcessor. Only touch-down is sent by the application stand-in; the
// other events are declared so that the games can override them. The engine is not rebuilt.
package com.badlogic.gdx

interface InputProcessor {
    fun keyDown(keycode: Int): Boolean

    fun keyUp(keycode: Int): Boolean

    fun keyTyped(character: Char): Boolean = false

    /** In the View's pixels with y from the top. */
    fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean

    fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean

    fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean = false

    fun mouseMoved(screenX: Int, screenY: Int): Boolean = false

    fun scrolled(amount: Int): Boolean
}
