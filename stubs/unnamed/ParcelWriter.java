// Stand-in for Play-services SafeParcelWriter's private field-header writer, which the code calls under this name (its public methods are called on SafeParcelWriter itself).
package unnamed;

import android.os.Parcel;

public final class ParcelWriter {
    private ParcelWriter() {}

    /**
     * A field header holds the id in its low 16 bits and the size in its high 16 bits, or 0xFFFF there and
     * the size in the next int.
     */
    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | id);
        }
    }
}
