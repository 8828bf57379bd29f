// Stand-in for Google Play services' Task: every stand-in call completes at once, so a Task is born done,
// holding a result or an exception, and calls each listener as it is added.
package com.google.android.gms.tasks

import android.app.Activity

class Task<TResult> internal constructor(val result: TResult?, val exception: Exception?) {
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as TResult)
        return this
    }
}
