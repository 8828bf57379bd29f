/*
 * Creates one instance on the first getInstance call, using double-checked locking on a volatile
 * field. The creator is then dropped, so later arguments are ignored.
 */
package com.elsalin.mirrorwords

open class SingletonHolder<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile private var value: T? = null

    fun getInstance(arg: A): T {
        val i = value
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = value
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                value = created
                creator = null
                created
            }
        }
    }

}
