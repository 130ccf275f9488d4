/*
 * Parcelable request carrying a ConfigRecord, two boolean switches, two int arrays and a count.
 * writeToParcel lays these out in SafeParcel format as fields 1 to 6 inside a single object
 * header. The fields are final and set only by the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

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
        // The returned position must reach finishObjectHeader below, so every field write has to stay
        // between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false for writeNullIfNull means a null config, and likewise a null id array
        // below, is left out of the parcel entirely rather than written as an empty field.
        SafeParcelWriter.writeParcelable(parcel,1,this.config,i,false);
        boolean first=this.firstEnabled;
        // Each boolean goes out as a field header for its field number with size 4, followed by
        // one int. True is written as 1 and false as 0.
        ParcelWriter.writeHeader(parcel,2,4);
        parcel.writeInt(first ? 1 : 0);
        boolean second=this.secondEnabled;
        ParcelWriter.writeHeader(parcel,3,4);
        parcel.writeInt(second ? 1 : 0);
        SafeParcelWriter.writeIntArray(parcel,4,this.firstIds,false);
        int countValue=this.count;
        // The count uses the same header-plus-int layout as the booleans, under field number 5.
        ParcelWriter.writeHeader(parcel,5,4);
        parcel.writeInt(countValue);
        SafeParcelWriter.writeIntArray(parcel,6,this.secondIds,false);
        SafeParcelWriter.finishObjectHeader(parcel,header);
    }
}
