// A stand-in for libGDX's AndroidApplicationConfiguration: the two flags the games set are kept
// and not acted on. The engine is not rebuilt.
package com.badlogic.gdx.backends.android

class AndroidApplicationConfiguration {
    var h = false
    var n = false
}
