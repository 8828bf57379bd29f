// A stand-in for libGDX's Input (Gdx.input): it holds the input processor that the View's touches
// reach. The engine is not rebuilt.
package com.badlogic.gdx

class Input {
    var processor: InputProcessor? = null

    fun setInputProcessor(processor: InputProcessor) {
        this.processor = processor
    }
}
