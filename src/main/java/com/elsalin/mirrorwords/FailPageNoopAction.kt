/*
 * A stateless do-nothing action, passed as the onClick of FailPage's text views that need no tap
 * response.
 */
package com.elsalin.mirrorwords

object FailPageNoopAction: () -> Unit {
    override fun invoke() {
        // Do nothing!
    }
}
