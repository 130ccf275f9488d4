// Stand-in for Flutter's EventChannel.IncomingStreamRequestHandler: answers the Dart side's listen and cancel
// requests and holds the one active event sink (OnceCallback).
package unnamed;

import android.util.Log;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchSlot {
    public final AtomicReference<OnceCallback> activeCallback = new AtomicReference<>();
    /** The event channel the sink sends over. */
    public final PendingResult pendingResult;
    public final StreamHandler handler;

    public DispatchSlot(PendingResult channel, StreamHandler handler) {
        this.pendingResult = channel;
        this.handler = handler;
    }

    void onMessage(DataHolder call, CallResult reply) {
        String method = (String) call.primary;
        if ("listen".equals(method)) onListen(call.secondary, reply);
        else if ("cancel".equals(method)) onCancel(call.secondary, reply);
        else reply.notImplemented();
    }

    private void onListen(Object arguments, CallResult reply) {
        OnceCallback sink = new OnceCallback(this);
        OnceCallback old = activeCallback.getAndSet(sink);
        if (old != null) {
            // A new listen replaces the old stream, which is cancelled first.
            try {
                handler.onCancel(null);
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + pendingResult.key, "Failed to close existing event stream", e);
            }
        }
        try {
            handler.onListen(arguments, sink);
            reply.success(null);
        } catch (RuntimeException e) {
            activeCallback.set(null);
            reply.error(null, "error", e.getMessage());
        }
    }

    private void onCancel(Object arguments, CallResult reply) {
        OnceCallback old = activeCallback.getAndSet(null);
        if (old == null) {
            reply.error(null, "error", "No active stream to cancel");
            return;
        }
        try {
            handler.onCancel(arguments);
            reply.success(null);
        } catch (RuntimeException e) {
            reply.error(null, "error", e.getMessage());
        }
    }
}
