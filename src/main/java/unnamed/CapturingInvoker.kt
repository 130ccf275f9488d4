package unnamed

import kotlin.jvm.internal.Ref

/** Forwards each value to [delegate] and records any failure in [thrown] before rethrowing it. */
class CapturingInvoker(
    @JvmField val delegate: FlowSink,
    @JvmField val thrown: Ref.ObjectRef<Throwable?>,
) : FlowSink {
    override suspend fun invoke(value: Any?) {
        try {
            delegate.invoke(value)
        } catch (t: Throwable) {
            // Stored before rethrowing, so the caller can still read the failure from thrown after
            // propagation.
            thrown.element = t
            throw t
        }
    }
}
