// Stand-in for Flutter's DartExecutor: holds the engine's binary messenger.
package unnamed;

public final class DartExecutor {
    public final MessageBus binaryMessenger = new MessageBus();
}
