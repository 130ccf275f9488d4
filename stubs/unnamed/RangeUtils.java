// Stand-in for Kotlin stdlib's coerceIn (Int and Long), called under this name.
package unnamed;

public final class RangeUtils {
    private RangeUtils() {}

    public static int clamp(int value, int min, int max) {
        if (min > max) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        return value < min ? min : Math.min(value, max);
    }

    public static long clampLong(long value, long min, long max) {
        if (min > max) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        return value < min ? min : Math.min(value, max);
    }
}
