// A stand-in for libGDX's ApplicationAdapter (gdx.b_2): the application stand-in calls a() create
// once, b() render every frame and e() dispose. The engine is not rebuilt.
package com.badlogic.gdx

open class b_2 {
    /** create */
    open fun a() {}

    /** render */
    open fun b() {}

    /** dispose */
    open fun e() {}
}
