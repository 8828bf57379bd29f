package com.elsalin.mirrorwords

//Defines an empty action
object FailPageSkipAction: () -> Unit {
    /**
     * Intentionally empty. It is used as the header title's click action.
     */
    override fun invoke() {
        // Do nothing
    }
}
