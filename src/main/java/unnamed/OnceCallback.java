/*
 * Forwards a value to the owning slot's pending result only while this callback is still the
 * slot's active one. The value is converted first, then dispatched to the target under the
 * result's key; a replaced callback delivers nothing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceCallback {
    public final DispatchSlot owner;
    public final AtomicBoolean done;

    public OnceCallback(DispatchSlot owner) {
        this.owner = owner;
        this.done = new AtomicBoolean(false);
    }

    public final void deliver(Object value) {
        if (done.get()) return;
        DispatchSlot d = owner;
        // Only the callback currently registered in the slot may deliver
        if (((AtomicReference) d.activeCallback).get() == this) {
            PendingResult asyncResult = (PendingResult) d.pendingResult;
            asyncResult.target.dispatch(asyncResult.key, asyncResult.converter.convert(value));
        }
    }
}
