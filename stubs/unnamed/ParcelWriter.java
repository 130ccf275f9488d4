// Stand-in for Play-services SafeParcelWriter (writes the SafeParcel format that ParcelReader reads), which the decompiled code calls under this name.
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.function.BiConsumer;

public final class ParcelWriter {
    private ParcelWriter() {}

    /** Opens a block with id (20293 for an object) and a size to be filled in; returns where the body starts. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the size of the block that began at start. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | id);
        }
    }

    public static int beginHeader(Parcel parcel, int id) {
        return beginObjectHeader(parcel, id);
    }

    public static void finishHeader(Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    public static void writeFieldHeader(Parcel parcel, int id, int size) {
        writeHeader(parcel, id, size);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeInt(parcel, id, value ? 1 : 0);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeDouble(Parcel parcel, int id, double value) {
        writeHeader(parcel, id, 8);
        parcel.writeDouble(value);
    }

    /** A variable-size field; a null value writes nothing. */
    private static <T> void field(Parcel parcel, int id, T value, BiConsumer<Parcel, T> body) {
        if (value == null) return;
        int start = beginObjectHeader(parcel, id);
        body.accept(parcel, value);
        finishObjectHeader(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        field(parcel, id, value, Parcel::writeString);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] value) {
        field(parcel, id, value, Parcel::writeByteArray);
    }

    public static void writeIntArray(Parcel parcel, int id, int[] value) {
        field(parcel, id, value, Parcel::writeIntArray);
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value) {
        field(parcel, id, value, Parcel::writeStrongBinder);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value) {
        field(parcel, id, value, Parcel::writeBundle);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        field(parcel, id, value, (out, item) -> item.writeToParcel(out, flags));
    }

    public static void writeTypedArray(Parcel parcel, int id, Parcelable[] values, int flags) {
        field(parcel, id, values, (out, items) -> {
            out.writeInt(items.length);
            for (Parcelable item : items) writeItem(out, item, flags);
        });
    }

    /** The typed-list layout that ParcelReader.createTypedList reads. */
    public static void writeList(Parcel parcel, int id, List values) {
        field(parcel, id, values, (out, items) -> {
            out.writeInt(items.size());
            for (Object item : items) writeItem(out, (Parcelable) item, 0);
        });
    }

    /** 0 for null, else the element's size (never 0) followed by the element. */
    private static void writeItem(Parcel parcel, Parcelable item, int flags) {
        if (item == null) {
            parcel.writeInt(0);
            return;
        }
        int sizeAt = parcel.dataPosition();
        parcel.writeInt(1);
        int start = parcel.dataPosition();
        item.writeToParcel(parcel, flags);
        int end = parcel.dataPosition();
        parcel.setDataPosition(sizeAt);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
