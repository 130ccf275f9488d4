// Stand-in for kotlinx.coroutines.CancellableContinuationImpl (the coroutine internals that MiscUtils and ErrorListenerAdapter reach).
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A one-shot continuation: resumed once with a value or a failure. If await() found no result
 * yet, the later resume goes on to the delegate; otherwise await() returns the stored result.
 */
public class Completion {
    public static final long STATE_OFFSET = UnsafeHolder.UNSAFE.registerRef(Completion.class, "state");
    public static final long FLAGS_OFFSET = UnsafeHolder.UNSAFE.registerInt(Completion.class, "flags");

    private static final int UNDECIDED = 0;
    private static final int SUSPENDED = 1;

    public final int mode;
    @SuppressWarnings("rawtypes")
    public final Continuation delegate;
    /** NullResult.VALUE while active; then the value, or a FailureState. */
    public volatile Object state = NullResult.VALUE;
    public volatile int flags = 0x1FFFFFFF;
    private int decision = UNDECIDED;
    private final List<CancelListener> cancelListeners = new ArrayList<>();

    public Completion(int mode, Continuation<?> delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public void invokeOnCancellation(CancelListener listener) {
        Object current;
        synchronized (this) {
            current = state;
            if (current == NullResult.VALUE) {
                cancelListeners.add(listener);
                return;
            }
        }
        if (current instanceof FailureState) listener.invoke(((FailureState) current).cause);
    }

    /** The result if there is one already, else COROUTINE_SUSPENDED (the delegate is resumed later). */
    public Object await() throws Throwable {
        Object current;
        synchronized (this) {
            current = state;
            if (current == NullResult.VALUE) {
                decision = SUSPENDED;
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        if (current instanceof FailureState) {
            Throwable cause = ((FailureState) current).cause;
            throw cause != null ? cause : new java.util.concurrent.CancellationException();
        }
        return current;
    }

    public void resume(Object value) {
        finish(value, value);
    }

    public void resumeWithException(Throwable error) {
        finish(new FailureState(error), ResultKt.createFailure(error));
    }

    public void cancel(Throwable cause) {
        List<CancelListener> listeners;
        synchronized (this) {
            if (state != NullResult.VALUE) return;
            listeners = new ArrayList<>(cancelListeners);
        }
        for (CancelListener listener : listeners) listener.invoke(cause);
        resumeWithException(cause);
    }

    /** Resumes with Unit. */
    public void complete() {
        resume(Unit.INSTANCE);
    }

    /** Detaches this completion: its cancellation listeners are dropped. */
    public synchronized void dispose() {
        cancelListeners.clear();
    }

    @SuppressWarnings("unchecked")
    private void finish(Object newState, Object result) {
        boolean resumeDelegate;
        synchronized (this) {
            if (state != NullResult.VALUE) return;
            state = newState;
            cancelListeners.clear();
            resumeDelegate = decision == SUSPENDED;
        }
        if (resumeDelegate) delegate.resumeWith(result);
    }
}
