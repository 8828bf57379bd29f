// Stand-in for Google Play services' OnCompleteListener: told when a Task is done, whatever its outcome.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
