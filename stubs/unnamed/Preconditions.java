// Stand-in for Guava's Preconditions throw helpers (and protobuf-lite's "unsupported type" check) that the decompiled code calls under this name.
package unnamed;

public final class Preconditions {
    private Preconditions() {}

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void indexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
