package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableRequest> CREATOR = new TypedParcelCreator((byte) 6);
    public final ConfigRecord config;

    public final int[] secondIds;
    public final boolean firstEnabled;
    public final int[] firstIds;
    public final boolean secondEnabled;
    public final int count;

    public ParcelableRequest(ConfigRecord configRecord,boolean firstEnabled,boolean secondEnabled,int[] firstIds,int count,int[] secondIds) {
        this.config=configRecord;
        this.firstEnabled=firstEnabled;
        this.secondEnabled=secondEnabled;
        this.firstIds=firstIds;
        this.count=count;
        this.secondIds=secondIds;
    }

    @Override
    public final void writeToParcel(Parcel parcel,int i) {
        // The returned position must reach finishObject below, so every field write has to stay
        // between these two calls.
        int header = StreamCopier.beginObject(parcel,20293);
        // Field ids 1 to 6 label each value; any reader keyed on them needs the same ids and
        // types.
        StreamCopier.writeParcelable(parcel,1,this.config,i);
        boolean first=this.firstEnabled;
        // Each boolean is written as a header with size 4, then an int of 1 or 0.
        StreamCopier.writeHeader(parcel,2,4);
        parcel.writeInt(first ? 1 : 0);
        boolean second=this.secondEnabled;
        StreamCopier.writeHeader(parcel,3,4);
        parcel.writeInt(second ? 1 : 0);
        StreamCopier.writeIntArray(parcel,4,this.firstIds);
        int countValue=this.count;
        StreamCopier.writeHeader(parcel,5,4);
        // Written as a plain int after a size-4 header, the same layout the booleans use.
        parcel.writeInt(countValue);
        StreamCopier.writeIntArray(parcel,6,this.secondIds);
        StreamCopier.finishObject(parcel,header);
    }
}
