// Stand-in for an R8-outlined helper that appends four strings to a StringBuilder.
package unnamed;

public final class StringBuilders {
    private StringBuilders() {}

    public static StringBuilder appendAll(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }
}
