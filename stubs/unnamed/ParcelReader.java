// Stand-in for Play-services SafeParcelReader's private size checks, which the code calls under this name (its public methods are called on SafeParcelReader itself).
package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelReader {
    private ParcelReader() {}

    /** Fails unless a field's size, as SafeParcelReader.readSize gives it, is the expected one. */
    public static void requireSize(Parcel parcel, int size, int expected) {
        if (size != expected) {
            throw new SafeParcelReader.ParseException("Expected size " + expected + " got " + size, parcel);
        }
    }

    public static void requireFieldSize(Parcel parcel, int header, int expected) {
        requireSize(parcel, SafeParcelReader.readSize(parcel, header), expected);
    }
}
