// Stand-in for Flutter's MethodChannel.MethodCallHandler as two files name its method (AndroidHelper: respondEmpty
// with the codec's call type ValuePair; ReclaimComponents: handleMessage); each implementer overrides its own one.
package unnamed;

public interface CallHandler {
    default void respondEmpty(ValuePair call, CallResult result) {
        result.notImplemented();
    }

    default void handleMessage(DataHolder call, CallResult reply) {
        reply.notImplemented();
    }
}
