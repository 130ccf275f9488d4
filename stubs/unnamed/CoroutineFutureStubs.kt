// Stand-ins for the kotlinx-coroutines internals and the ListenableFuture await bridge (kotlinx-coroutines-guava) that MiscUtils' unused helpers reach.
package unnamed

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

/** A continuation, as the coroutine internals pass it around. */
typealias FutureBase = Continuation<*>

/** The continuation a suspending await resumes. */
typealias AwaitContinuation = Continuation<Any?>

/**
 * The field access the coroutine internals do through sun.misc.Unsafe (absent on Android): an
 * "offset" is the number of a public volatile field registered here, read and written through
 * atomic field updaters.
 */
class FieldAccess {
    private val refs = ArrayList<AtomicReferenceFieldUpdater<Any, Any?>?>()
    private val ints = ArrayList<AtomicIntegerFieldUpdater<Any>?>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun registerRef(owner: Class<*>, name: String): Long {
        refs.add(AtomicReferenceFieldUpdater.newUpdater(owner as Class<Any>, Any::class.java, name) as AtomicReferenceFieldUpdater<Any, Any?>)
        ints.add(null)
        return (refs.size - 1).toLong()
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun registerInt(owner: Class<*>, name: String): Long {
        refs.add(null)
        ints.add(AtomicIntegerFieldUpdater.newUpdater(owner as Class<Any>, name))
        return (ints.size - 1).toLong()
    }

    @Synchronized
    private fun ref(offset: Long) = refs[offset.toInt()] ?: throw IllegalArgumentException("not a reference field: $offset")

    @Synchronized
    private fun int(offset: Long) = ints[offset.toInt()] ?: throw IllegalArgumentException("not an int field: $offset")

    fun getObjectVolatile(o: Any, offset: Long): Any? = ref(offset).get(o)

    fun putObjectVolatile(o: Any, offset: Long, value: Any?) = ref(offset).set(o, value)

    fun compareAndSwapObject(o: Any, offset: Long, expected: Any?, value: Any?): Boolean =
        ref(offset).compareAndSet(o, expected, value)

    fun putIntVolatile(o: Any, offset: Long, value: Int) = int(offset).set(o, value)
}

object UnsafeHolder {
    @JvmField
    val UNSAFE = FieldAccess()
}

/** A marker object with a readable name (kotlinx's Symbol). */
class Marker(private val name: String) {
    override fun toString() = "<$name>"
}

/** The "active, no result yet" state of a Completion. */
object NullResult {
    @JvmField
    val VALUE: Any = Marker("ACTIVE")
}

/** The "claimed for reuse" mark of a reusable continuation slot. */
object Closeables {
    @JvmField
    val SENTINEL: Any = Marker("REUSABLE_CLAIMED")
}

/** The "closed" mark of a segment-or-closed value. */
object SegmentSentinel {
    @JvmField
    val NONE: Any = Marker("CLOSED")
}

/** A segment of a segmented queue. */
abstract class Segment

/** A Completion's failed (cancelled or exceptional) state. */
class FailureState(@JvmField val cause: Throwable?)

/** A dispatched continuation with a slot that a reusable Completion can be claimed from. */
class FutureImpl(val delegate: Continuation<Any?>) : Continuation<Any?> by delegate {
    @Volatile
    @JvmField
    var claim: Any? = null

    companion object {
        @JvmField
        val CLAIM_OFFSET: Long = UnsafeHolder.UNSAFE.registerRef(FutureImpl::class.java, "claim")
    }
}

/** A ListenableFuture being awaited. */
class Awaitable(val future: ListenableFuture<*>)

object FutureValues {
    /** The future's value, waiting without giving up on interrupts (Guava's getUninterruptibly). */
    @JvmStatic
    fun getValue(awaitable: Awaitable): Any? {
        var interrupted = false
        try {
            while (true) {
                try {
                    return awaitable.future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}

object ContinuationUtils {
    @JvmStatic
    fun intercepted(continuation: AwaitContinuation): FutureBase = continuation.intercepted()
}

/** Resumes [completion] with the future's outcome once it is done. */
class CompletionListener(val awaitable: Awaitable, val completion: Completion, val kind: Int) : Runnable {
    override fun run() {
        try {
            completion.resume(FutureValues.getValue(awaitable))
        } catch (e: ExecutionException) {
            completion.resumeWithException(e.cause ?: e)
        } catch (e: CancellationException) {
            completion.cancel(e)
        } catch (e: Throwable) {
            completion.resumeWithException(e)
        }
    }
}

/** Cancels the awaited future when the awaiting coroutine is cancelled. */
class CancelListener(val awaitable: Awaitable, val kind: Byte) {
    fun invoke(cause: Throwable?) {
        awaitable.future.cancel(false)
    }
}

/** Runs each task at once on the calling thread. */
enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
