package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Completes the pending callback with the unit value when invoked with an error.
 */
public final class ErrorCallbackAdapter implements Function1<Object, Object> {
    public final CompletableDeferred<Object> callback;

    public ErrorCallbackAdapter(CompletableDeferred<Object> callback) {
        this.callback = callback;
    }

    /**
     * Completes the callback with Unit.INSTANCE and returns that same instance; the error is
     * never inspected.
     */
    @Override
    public final Object invoke(Object value) {
        // A non-Throwable argument throws ClassCastException before the callback is completed.
        Throwable error = (Throwable) value;
        CompletableDeferred<Object> target = this.callback;
        Unit unit = Unit.INSTANCE;
        target.complete(unit);
        return unit;
    }
}
