// Stand-in for library helpers the decompiled code calls under this name: Guava's Strings.lenientFormat (format); Play-services SafeParcelWriter under other method names (delegates to ParcelWriter).
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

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

    // SafeParcel writing, as in ParcelWriter.
    public static int beginObject(Parcel parcel, int id) { return ParcelWriter.beginObjectHeader(parcel, id); }
    public static void finishObject(Parcel parcel, int start) { ParcelWriter.finishObjectHeader(parcel, start); }
    public static void writeHeader(Parcel parcel, int id, int size) { ParcelWriter.writeHeader(parcel, id, size); }
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) { ParcelWriter.writeParcelable(parcel, id, value, flags); }
    public static void writeIntArray(Parcel parcel, int id, int[] value) { ParcelWriter.writeIntArray(parcel, id, value); }
}
