// Stand-in for Flutter's MethodChannel and EventChannel (io.flutter.plugin.common), merged under one name:
// kind 0 is an event channel (setProgressHandler), kind 1 a method channel (setReclaimHandler).
package unnamed;

import android.util.Log;

public final class PendingResult {
    /** The messenger the channel talks over. */
    public final MessageBus target;
    /** The channel name. */
    public final String key;
    /** The codec; values pass through. */
    public final PassThroughCodec converter;
    public final byte kind;
    private volatile PlatformCallHandler callHandler;
    private volatile DispatchSlot streamSlot;

    public PendingResult(MessageBus messenger, String name, byte kind) {
        this.target = messenger;
        this.key = name;
        this.converter = PassThroughCodec.INSTANCE;
        this.kind = kind;
    }

    /** Method channel: sets (or, with null, removes) the handler of incoming method calls. */
    public void setReclaimHandler(PlatformCallHandler handler) {
        callHandler = handler;
        target.setMessageHandler(key, handler == null ? null : this);
    }

    /** Event channel: sets (or, with null, removes) the handler of the stream's listen and cancel requests. */
    public void setProgressHandler(StreamHandler handler) {
        streamSlot = handler == null ? null : new DispatchSlot(this, handler);
        target.setMessageHandler(key, handler == null ? null : this);
    }

    /** A message from the Dart side: a method call, or an event channel's listen/cancel request. */
    void handleCall(DataHolder call, CallResult reply) {
        if (kind == 0) {
            DispatchSlot slot = streamSlot;
            if (slot == null) reply.notImplemented();
            else slot.onMessage(call, reply);
            return;
        }
        PlatformCallHandler handler = callHandler;
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + key, "Failed to handle method call", e);
            reply.error(Log.getStackTraceString(e), "error", e.getMessage());
        }
    }
}
