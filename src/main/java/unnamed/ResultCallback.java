package unnamed;

/** A one-value callback (Kotlin's Function1 role): MainActivity's write-request answer, a task's wrapped result. */
public interface ResultCallback {
    void invoke(Object value);
}
