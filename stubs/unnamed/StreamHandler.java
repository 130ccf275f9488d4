// Stand-in for Flutter's EventChannel.StreamHandler (the sink is OnceCallback, Flutter's EventSink).
package unnamed;

public interface StreamHandler {
    void onListen(Object arguments, OnceCallback events);

    void onCancel(Object arguments);
}
