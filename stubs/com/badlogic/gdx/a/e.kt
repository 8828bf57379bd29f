// A stand-in for libGDX's AssetManager under its short name gdx.a.e. The engine is not rebuilt.
package com.badlogic.gdx.a

typealias e = com.badlogic.gdx.assets.AssetManager
