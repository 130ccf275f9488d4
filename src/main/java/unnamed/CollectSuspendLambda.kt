/*
 * Runs one of two coroutine bodies over the flow from holder.store.data(), chosen by state. State
 * 0 collects every value into a ReferenceUpdater built on holder.latest and finishes with Unit.
 * State 1 waits for one value from the flow and returns it. invoke builds a fresh instance through
 * create and starts it with Unit, and later resumptions re-enter invokeSuspend with started
 * already true.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

class CollectSuspendLambda(
    val holder: StoreHolder,
    completion: Continuation<*>?,
    val state: Byte,
) : SuspendingLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Set before the suspending call, so a resumption skips the start-up work and only checks the
     * result it was resumed with.
     */
    var started: Boolean = false

    /**
     * Copies only holder and state into the new instance, so started begins false again; the value
     * argument is not used.
     */
    override fun create(completion: Continuation<*>?, value: Any?): Continuation<*> {
        return when (state.toInt()) {
            0 -> CollectSuspendLambda(holder, completion, 0)
            else -> CollectSuspendLambda(holder, completion, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended: Any? = COROUTINE_SUSPENDED

        return when (state.toInt()) {
            0 -> {
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow = holder.store.data()
                    val latest = holder.latest
                    val updater = ReferenceUpdater(latest)
                    started = true
                    // When collect suspends, COROUTINE_SUSPENDED is passed up to the caller, and
                    // the body later continues through invokeSuspend with started set.
                    if (flow.collect(updater, this) === suspended) {
                        return suspended
                    }
                }
                Unit
            }

            else -> {
                if (started) {
                    if (started) {
                        ResultChecks.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow = holder.store.data()
                    started = true
                    val b =
                        FlowTerminal.awaitValue(flow, this)
                    if (b === suspended) {
                        return suspended
                    }
                    return b
                }

                result
            }
        }
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        val completion = o1 as Continuation<*>?
        val scope = o as CoroutineScope
        return (create(completion, scope) as CollectSuspendLambda).invokeSuspend(Unit)
    }
}
