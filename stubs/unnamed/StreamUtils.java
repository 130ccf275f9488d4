// Stand-in for small stream helpers (Kotlin io / Guava ByteStreams) that the decompiled code calls under this name; Play-services SafeParcelReader under other method names (delegates to ParcelReader).
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class StreamUtils {
    private StreamUtils() {}

    /** Reads until max bytes or end of stream; the result holds exactly the bytes read. */
    public static byte[] readUpTo(InputStream input, int max) throws IOException {
        byte[] buffer = new byte[max];
        int count = 0;
        while (count < max) {
            int n = input.read(buffer, count, max - count);
            if (n < 0) break;
            count += n;
        }
        return count == max ? buffer : Arrays.copyOf(buffer, count);
    }

    // SafeParcel reading, as in ParcelReader.
    public static int readHeader(Parcel parcel) { return ParcelReader.validateObjectHeader(parcel); }
    public static void finishReading(Parcel parcel, int end) { ParcelReader.ensureAtEnd(parcel, end); }
    public static void skipField(Parcel parcel, int header) { ParcelReader.skipUnknownField(parcel, header); }
    public static int readSize(Parcel parcel, int header) { return ParcelReader.readSize(parcel, header); }
    public static void assertFieldSize(Parcel parcel, int size, int expected) { ParcelReader.requireSize(parcel, size, expected); }
    public static int readInt(Parcel parcel, int header) { return ParcelReader.readInt(parcel, header); }
    public static long readLong(Parcel parcel, int header) { return ParcelReader.readLong(parcel, header); }
    public static boolean readBoolean(Parcel parcel, int header) { return ParcelReader.readBoolean(parcel, header); }
    public static String readString(Parcel parcel, int header) { return ParcelReader.createString(parcel, header); }
    public static byte[] readByteArray(Parcel parcel, int header) { return ParcelReader.createByteArray(parcel, header); }
    public static IBinder readBinder(Parcel parcel, int header) { return ParcelReader.readIBinder(parcel, header); }
    public static Bundle readBundle(Parcel parcel, int header) { return ParcelReader.createBundle(parcel, header); }
    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) { return ParcelReader.createParcelable(parcel, header, creator); }
    public static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) { return ParcelReader.createTypedList(parcel, header, creator); }
    public static <T> T[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) { return ParcelReader.createTypedArray(parcel, header, creator); }
}
