// Stand-ins for Play-services Phenotype SafeParcel data classes (flag, flag override, configurations, experiment tokens) that TypedParcelCreator and ParcelCreator build.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** TypedParcelCreator type 1; components named after the reader's field ids. */
record ItemEntry(String text2, long value3, boolean flag4, double value5, String text6, byte[] bytes7, int value8, int value9, int value10) implements SafeParcelableRecord {
    static final Parcelable.Creator<ItemEntry> CREATOR = new TypedParcelCreator((byte) 1);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, text2, false);
        SafeParcelWriter.writeLong(parcel, 3, value3);
        SafeParcelWriter.writeBoolean(parcel, 4, flag4);
        SafeParcelWriter.writeDouble(parcel, 5, value5);
        SafeParcelWriter.writeString(parcel, 6, text6, false);
        SafeParcelWriter.writeByteArray(parcel, 7, bytes7, false);
        SafeParcelWriter.writeInt(parcel, 8, value8);
        SafeParcelWriter.writeInt(parcel, 9, value9);
        SafeParcelWriter.writeInt(parcel, 10, value10);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** TypedParcelCreator type 2. */
record FlagOverride(String text2, String text3, ItemEntry entry, boolean flag5) implements SafeParcelableRecord {
    static final Parcelable.Creator<FlagOverride> CREATOR = new TypedParcelCreator((byte) 2);

    StringBuilder appendTo(StringBuilder sb) {
        return sb.append(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, text2, false);
        SafeParcelWriter.writeString(parcel, 3, text3, false);
        SafeParcelWriter.writeParcelable(parcel, 4, entry, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 5, flag5);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** TypedParcelCreator type 0. */
record RawBlobs(String text2, byte[] bytes3, byte[][] blobs4, byte[][] blobs5, byte[][] blobs6, byte[][] blobs7, int[] ints8, byte[][] blobs9, int[] ints10, byte[][] blobs11) {}

/** ParcelCreator type 27. */
record ContentDetails(int version, ItemEntry[] entries, String[] strings) {
    static final Parcelable.Creator<ContentDetails> CREATOR = new ParcelCreator((byte) 27);
}

/** ParcelCreator type 28. */
record ObjectDetails(String firstText, String secondText, ContentDetails[] details, boolean flag, byte[] data, long time) {}
