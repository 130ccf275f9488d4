// Stand-in for Flutter's KeyboardManager.Responder.OnKeyEventHandledCallback.
package unnamed;

public interface HandledCallback {
    void onHandled(boolean handled);
}
