// Stand-in for small library helpers (Kotlin stdlib require/error, protobuf-lite exceptions) that the decompiled code
// calls under this name.
package unnamed;

public final class Errors {
    private Errors() {}

    /** Kotlin's require(false) { message }: throws IllegalArgumentException. */
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Kotlin's error(message) / check(false) { message }: throws IllegalStateException. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
