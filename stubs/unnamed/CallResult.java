// Stand-in for Flutter's MethodChannel.Result (error takes details, code, message in this code's order).
package unnamed;

public interface CallResult {
    void success(Object result);

    void error(Object details, String code, String message);

    void notImplemented();
}
