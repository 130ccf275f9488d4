package unnamed;

/** Whether the app's activity is in the foreground; MainActivity sets the flag under this object's lock. */
public final class ForegroundState {
    public static final ForegroundState INSTANCE = new ForegroundState();
    public static volatile boolean inForeground;

    private ForegroundState() {}

    /** The object's initialisation point, reached before the flag is written; nothing else to do. */
    public void sync() {}
}
