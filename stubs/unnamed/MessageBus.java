// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common / the engine's DefaultBinaryMessenger): keeps each
// channel's handler by name and lets a caller play the Dart side (invokeMethod, listen). Values pass through uncoded.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class MessageBus {
    private final Map<String, PendingResult> handlers = new ConcurrentHashMap<>();
    private final Map<String, Consumer<Object>> dartReceivers = new ConcurrentHashMap<>();

    /** Platform side: registers (or, with null, removes) the channel that handles messages sent to name. */
    public void setMessageHandler(String name, PendingResult channel) {
        if (channel == null) handlers.remove(name);
        else handlers.put(name, channel);
    }

    /** Platform side: sends a message to the Dart side of the channel (events of an event channel). */
    public void dispatch(String name, Object message) {
        Consumer<Object> receiver = dartReceivers.get(name);
        if (receiver != null) receiver.accept(message);
    }

    /**
     * Dart side: calls method on the channel with the arguments; the reply holds its success value, error
     * (code, message, details) or not-implemented once the handler answers. A channel with no handler
     * answers not-implemented, as an unhandled message does in Flutter.
     */
    public MethodReply invokeMethod(String name, String method, Object arguments) {
        MethodReply reply = new MethodReply();
        PendingResult channel = handlers.get(name);
        if (channel == null) reply.notImplemented();
        else channel.handleCall(new DataHolder(method, arguments), reply);
        return reply;
    }

    /** Dart side: listens on an event channel; each event goes to onEvent (may be null) and to the subscription's list. */
    public EventSubscription listen(String name, Object arguments, Consumer<Object> onEvent) {
        EventSubscription subscription = new EventSubscription(this, name, arguments, onEvent);
        dartReceivers.put(name, subscription::receive);
        subscription.listenReply = invokeMethod(name, "listen", arguments);
        return subscription;
    }

    void stopListening(EventSubscription subscription) {
        dartReceivers.remove(subscription.channel);
    }
}
