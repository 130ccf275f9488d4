/*
 * Wraps an upstream flow. Each collect call gets a fresh reference set to TaskResult.none, which
 * it shares with a PreviousValueCollector, so separate collections never share that state.
 * Suspension is passed through, and otherwise the result is Unit.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

class CollectorFlow(val upstream: DataFlow) : DataFlow {
    override fun collect(collector: DataCollector, completion: Continuation<*>?): Any? {
        val ref = Ref.ObjectRef<Any?>().apply {
            element = TaskResult.none
        }
        val flowCollector = PreviousValueCollector(this, ref, collector)
        val result = upstream.collect(flowCollector, completion)
        if (result === COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }
}
