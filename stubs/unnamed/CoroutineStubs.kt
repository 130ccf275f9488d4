// Stand-ins for the kotlinx-coroutines flow and semaphore internals and the suspend-lambda base (kotlin.coroutines.jvm.internal.SuspendLambda) that CollectSuspendLambda, CollectorFlow, CapturingInvoker and SemaphoreSegmentFactory reach, in the continuation-passing form the code calls them in.
package unnamed

import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/** kotlinx `Flow.collect`: returns COROUTINE_SUSPENDED, or the result once collection has ended. */
interface DataFlow {
    fun collect(collector: DataCollector, completion: Continuation<*>?): Any?
}

/** kotlinx `FlowCollector.emit`: returns COROUTINE_SUSPENDED, or the result once the value is handled. */
interface DataCollector {
    fun emit(value: Any?, completion: Continuation<*>?): Any?
}

/** kotlinx `FlowCollector.emit` as a suspend function. */
interface FlowSink {
    suspend fun invoke(value: Any?)
}

/** kotlinx.coroutines.flow.internal `NULL`: the "no value yet" marker. */
object TaskResult {
    @JvmField
    val none: Any = Marker("NULL")
}

/** Collects this flow as a suspend call, running [action] on each value. */
private suspend fun DataFlow.forEachValue(action: suspend (Any?) -> Unit): Unit =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        collect(object : DataCollector {
            @Suppress("UNCHECKED_CAST")
            override fun emit(value: Any?, completion: Continuation<*>?): Any? =
                action.startCoroutineUninterceptedOrReturn(value, completion as Continuation<Unit>)
        }, continuation)
    }

/** kotlinx `Flow.first()`. */
object FlowTerminal {
    @JvmStatic
    fun awaitValue(source: DataFlow, completion: Continuation<*>): Any? {
        val first: suspend () -> Any? = { flow { source.forEachValue { emit(it) } }.first() }
        @Suppress("UNCHECKED_CAST")
        return first.startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
    }
}

/** The `{ latest.set(it) }` collector: keeps [latest] at the newest value. */
class ReferenceUpdater(private val latest: AtomicReference<Any?>) : DataCollector {
    override fun emit(value: Any?, completion: Continuation<*>?): Any? {
        latest.set(value)
        return Unit
    }
}

/** The inner collector of kotlinx `distinctUntilChanged`: passes a value on only when it differs from the previous one. */
class PreviousValueCollector(
    val flow: CollectorFlow,
    private val previous: Ref.ObjectRef<Any?>,
    private val downstream: DataCollector,
) : DataCollector {
    override fun emit(value: Any?, completion: Continuation<*>?): Any? {
        val old = previous.element
        if (old !== TaskResult.none && old == value) return Unit
        previous.element = value
        return downstream.emit(value, completion)
    }
}

/** A DataStore's `data` flow. */
interface FlowStore {
    fun data(): DataFlow
}

/** A DataStore-backed cache: the store and the newest value read from it. */
class StoreHolder(val store: FlowStore, val latest: AtomicReference<Any?>)

/** kotlin `Result.throwOnFailure` for the results a SuspendingLambda resumes with. */
object ResultChecks {
    /** A failed result as SuspendingLambda hands it to invokeSuspend. */
    class Failed(@JvmField val exception: Throwable)

    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Failed) throw result.exception
    }
}

/**
 * kotlin.coroutines.jvm.internal `SuspendLambda`: a suspend lambda that is its own continuation. Note
 * that [create] takes the completion first here.
 */
abstract class SuspendingLambda(val arity: Int, completion: Continuation<*>?) : Continuation<Any?> {
    @Suppress("UNCHECKED_CAST")
    val completion: Continuation<Any?>? = completion as Continuation<Any?>?

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    open fun create(completion: Continuation<*>?, value: Any?): Continuation<*> =
        throw UnsupportedOperationException("create(Continuation, Any?) has not been overridden")

    /** Runs the body on from its last suspension; returns COROUTINE_SUSPENDED or the result. */
    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.getOrElse { ResultChecks.Failed(it) })
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion?.resumeWith(outcome)
    }
}

/** kotlinx `SemaphoreSegment`: one segment of a semaphore's queue of waiting acquirers. */
class PermitSegment(val id: Long, val prev: PermitSegment?, @Volatile var pointers: Int) {
    val acquirers = AtomicReferenceArray<Any?>(SemaphoreDefaults.segmentSize)
}

/** kotlinx `SemaphoreKt`: the segment size and the segment factory. */
object SemaphoreDefaults {
    val segmentSize: Int = Integer.getInteger("kotlinx.coroutines.semaphore.segmentSize", 16)

    @JvmStatic
    fun createSegment(id: Long, prev: PermitSegment?): PermitSegment = PermitSegment(id, prev, 0)
}
