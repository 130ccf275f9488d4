// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package unnamed;

public interface PlatformCallHandler {
    void onMethodCall(DataHolder call, CallResult result);
}
