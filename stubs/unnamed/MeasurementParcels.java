// Stand-ins for Firebase Analytics (measurement) SafeParcel data classes (event params, user attribute, conditional property, app metadata, upload records) that ParcelCreator and TypedParcelCreator build.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/** ParcelCreator type 21: the bundle is field 2. */
record BundleWrapper(Bundle bundle) implements SafeParcelableRecord {
    static final Parcelable.Creator<BundleWrapper> CREATOR = new ParcelCreator((byte) 21);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBundle(parcel, 2, bundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** TypedParcelCreator type 12; written by TypedParcelCreator.writeRecord, which leaves out the float. */
final class ExtraInfo extends AbstractSafeParcelable {
    static final Parcelable.Creator<ExtraInfo> CREATOR = new TypedParcelCreator((byte) 12);
    final int version;
    final String name;
    final long timestamp;
    final Long longValue;
    final Float floatValue;
    final String stringValue;
    final String origin;
    final Double doubleValue;

    ExtraInfo(int version, String name, long timestamp, Long longValue, Float floatValue, String stringValue, String origin, Double doubleValue) {
        this.version = version;
        this.name = name;
        this.timestamp = timestamp;
        this.longValue = longValue;
        this.floatValue = floatValue;
        this.stringValue = stringValue;
        this.origin = origin;
        this.doubleValue = doubleValue;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        TypedParcelCreator.writeRecord(this, parcel);
    }
}

/** ParcelCreator type 18. */
record SessionDetails(String firstText, String secondText, ExtraInfo extraInfo, long firstTime, boolean flag, String thirdText,
        ParcelableEvent firstEvent, long secondTime, ParcelableEvent secondEvent, long thirdTime, ParcelableEvent thirdEvent) {}

/** ParcelCreator type 24. */
record ClockInfo(long firstTime, long secondTime, boolean flag, Bundle bundle, String text) {}

/** TypedParcelCreator type 9. */
record StateBlock(long value1, byte[] bytes2, String text3, Bundle extras, int value5, long value6, String text7) {
    static final Parcelable.Creator<StateBlock> CREATOR = new TypedParcelCreator((byte) 9);
}

/** TypedParcelCreator type 11. */
record StateList(ArrayList<StateBlock> blocks) {}

/** TypedParcelCreator type 10. */
record IntList(ArrayList<Integer> values) {}

/** TypedParcelCreator type 13; components named after the reader's field ids. */
record ExtendedRecord(String text2, String text3, String text4, String text5, long value6, long value7, String text8, boolean flag9,
        boolean flag10, long value11, String text12, long value14, int value15, boolean flag16, boolean flag18, Boolean flag21,
        long value22, ArrayList<String> texts23, String text25, String text26, String text27, boolean flag28, long value29,
        int value30, String text31, int value32, long value34, String text35, String text36, long value37, int value38,
        long value39) {}
