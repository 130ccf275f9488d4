// Stand-in for small string helpers (R8-outlined StringBuilder calls) that the decompiled code calls under this name.
package unnamed;

public final class Strings {
    private Strings() {}

    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /** The ordinal of an R8-unboxed enum value (stored as ordinal + 1, 0 being null). */
    public static int ordinalOf(int value) {
        return value - 1;
    }
}
