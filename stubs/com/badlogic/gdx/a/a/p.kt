// A stand-in for libGDX's TextureLoader under its short name gdx.a.a.p. The engine is not rebuilt.
package com.badlogic.gdx.a.a

typealias p = com.badlogic.gdx.assets.loaders.TextureLoader
