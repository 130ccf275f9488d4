package unnamed;

/**
 * The in-process compression slot: at most one scan run holds it. Read and change it only while
 * synchronized on {@link #INSTANCE}. CompressForegroundService reserves it; ServiceAction kind 2
 * releases it at the end of the run and starts the cooldown that automatic starts respect.
 */
public final class WorkerSlot {
    public static final WorkerSlot INSTANCE = new WorkerSlot();

    /** How long after a run ends automatic (monitor) scans stay off: one minute. */
    public static final long COOLDOWN_MS = 60_000L;

    /** True while a run holds the slot. */
    public static boolean running;

    /** Wall-clock time (ms) before which automatic starts reserve no slot; 0 = none. */
    public static long cooldownUntil;

    private WorkerSlot() {}
}
