/*
 * One step only: create builds a new instance for the same activity and keeps the given
 * CoroutineScope, then invoke runs its body at once with Result.success(Unit). The body never
 * suspends, returning Unit after preparing the dialog and FFmpeg statistics.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.example.scrabal_app.Dynamic_Scrible

import com.arthenica.mobileffmpeg.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block launched from `CreateVideo()` — sets the export dialog
 * title and enables the FFmpeg statistics callback.
 */
class CreateVideoLambda(
    private val activity: Dynamic_scrible_Activity,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    private var label: Int = 0
    private var scope: CoroutineScope? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Label 0 is the only state; any other value means resume came before invoke.
        if (label != 0) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        result.getOrThrow()
        activity.export_dialog.setTitle("Export Video ....")
        // Progress starts at 1 and is later set by ExportStatisticsCallback from FFmpeg's reported
        // time.
        activity.export_dialog.setProgress(1)
        Config.resetStatistics()
        Config.enableStatisticsCallback(ExportStatisticsCallback(activity))
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val cont = CreateVideoLambda(activity, completion as Continuation<Any?>)
        cont.scope = value as CoroutineScope?
        return cont as Continuation<Unit>
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value, completion as Continuation<*>) as CreateVideoLambda).invokeSuspend(Result.success(Unit))
    }
}
