// A stand-in for libGDX's Gdx: the statics that the application stand-in sets on initialize and on
// resume. The engine is not rebuilt.
package com.badlogic.gdx

import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.graphics.GL20

object Gdx {
    lateinit var app: AndroidApplication
    lateinit var graphics: Graphics
    lateinit var files: Files
    lateinit var gl: GL20
    lateinit var input: Input
}
