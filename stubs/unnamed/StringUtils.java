// Stand-in for small Kotlin stdlib string helpers (kotlin.text.StringsKt) that the decompiled code calls under this name.
package unnamed;

public final class StringUtils {
    private StringUtils() {}

    /** Kotlin's CharSequence.trim(): drops leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && isWhitespace(text.charAt(start))) start++;
        while (end >= start && isWhitespace(text.charAt(end))) end--;
        return text.subSequence(start, end + 1);
    }

    private static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Null-safe equality (Kotlin's ==). */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Kotlin's substringBeforeLast('.'): the name without its last extension, or the name itself. */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static int lastIndexOf(String text, char c) {
        return text.lastIndexOf(c);
    }
}
