package unnamed;

/**
 * Completes the pending callback with the unit value when invoked with an error.
 */
public final class ErrorCallbackAdapter implements UnaryFunction {
    public final PendingCallback callback;

    public ErrorCallbackAdapter(PendingCallback callback) {
        this.callback = callback;
    }

    /**
     * Completes the callback with UnitValue.INSTANCE and returns that same instance; the error is
     * never inspected.
     */
    @Override
    public final Object invoke(Object value) {
        // A non-Throwable argument throws ClassCastException before the callback is completed.
        Throwable error = (Throwable) value;
        PendingCallback target = this.callback;
        UnitValue unit = UnitValue.INSTANCE;
        target.complete(unit);
        return unit;
    }
}
