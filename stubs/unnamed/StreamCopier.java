// Stand-in for Guava's Strings.lenientFormat, which the decompiled code calls as format under this class name.
package unnamed;

public final class StreamCopier {
    private StreamCopier() {}

    /** Replaces each "%s" in order with the next argument; extra arguments are appended in brackets. */
    public static String format(String template, Object... args) {
        if (args == null) args = new Object[]{"(Object[])null"};
        String t = String.valueOf(template);
        StringBuilder out = new StringBuilder(t.length() + 16 * args.length);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int at = t.indexOf("%s", start);
            if (at == -1) break;
            out.append(t, start, at).append(args[i++]);
            start = at + 2;
        }
        out.append(t, start, t.length());
        if (i < args.length) {
            out.append(" [").append(args[i++]);
            while (i < args.length) out.append(", ").append(args[i++]);
            out.append(']');
        }
        return out.toString();
    }
}
