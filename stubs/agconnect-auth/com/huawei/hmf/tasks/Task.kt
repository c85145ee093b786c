/*
 * Stand-in for the task type of Huawei's SDKs (com.huawei.hmf:tasks), which AGConnect Auth answers
 * with and no registry here serves; only the members that this library calls. A task here is
 * complete when made, and its listeners run on the main thread.
 */
package com.huawei.hmf.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor(private val value: TResult?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    val result: TResult
        get() = value ?: throw IllegalStateException("The task failed", exception)

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
