// Stand-in for the Dart side of a Flutter EventChannel stream (receiveBroadcastStream().listen / cancel).
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventSubscription {
    final MessageBus bus;
    final String channel;
    final Object arguments;
    private final Consumer<Object> onEvent;
    /** Every event received so far, in order. */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    /** The platform's reply to the listen request. */
    public MethodReply listenReply;

    EventSubscription(MessageBus bus, String channel, Object arguments, Consumer<Object> onEvent) {
        this.bus = bus;
        this.channel = channel;
        this.arguments = arguments;
        this.onEvent = onEvent;
    }

    void receive(Object event) {
        events.add(event);
        if (onEvent != null) onEvent.accept(event);
    }

    /** Stops receiving and sends the cancel request; returns the platform's reply to it. */
    public MethodReply cancel() {
        bus.stopListening(this);
        return bus.invokeMethod(channel, "cancel", arguments);
    }
}
