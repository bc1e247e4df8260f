/*
 * invokeSuspend stores the incoming Result, flags label and re-enters the activity's CreateVideo
 * with this object as continuation, returning that call's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.example.scrabal_app.Dynamic_Scrible

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation state for the suspending CreateVideo function of the activity.
class CreateVideoContinuation(
    private val activity: Dynamic_scrible_Activity,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0
    var stateValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the top bit is set: label 2 becomes Int.MIN_VALUE + 2, low bits unchanged.
        this.label = this.label or Int.MIN_VALUE
        return activity::CreateVideo.startCoroutineUninterceptedOrReturn(this)
    }
}
