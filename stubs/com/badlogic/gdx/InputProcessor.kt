// A stand-in for libGDX's InputProcessor (also called gdx.j). Only touch-down is sent by the
// application stand-in; the other events are declared so that the games can override them. The
// engine is not rebuilt.
package com.badlogic.gdx

interface InputProcessor {
    /** keyDown */
    fun a(keycode: Int): Boolean

    /** keyUp */
    fun b(keycode: Int): Boolean

    fun keyTyped(character: Char): Boolean = false

    /** keyTyped under its short name. */
    fun a(character: Char): Boolean = keyTyped(character)

    /** touchDown, in the View's pixels with y from the top. */
    fun a(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean

    /** touchUp */
    fun b(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean

    fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean = false

    /** touchDragged under its short name. */
    fun a(screenX: Int, screenY: Int, pointer: Int): Boolean = touchDragged(screenX, screenY, pointer)

    fun mouseMoved(screenX: Int, screenY: Int): Boolean = false

    /** mouseMoved under its short name. */
    fun a(screenX: Int, screenY: Int): Boolean = mouseMoved(screenX, screenY)

    /** scrolled */
    fun c(amount: Int): Boolean
}

typealias j = InputProcessor
