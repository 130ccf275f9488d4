// Stand-in for Kotlin stdlib's String.lastIndexOf(Char), called under this name.
package unnamed;

public final class StringHelpers {
    private StringHelpers() {}

    public static int lastIndexOf(String s, char c) {
        return s.lastIndexOf(c);
    }
}
