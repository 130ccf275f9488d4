// Stand-in for what Play-services AbstractSafeParcelable gives the SafeParcel data classes (describeContents() returning 0), for those that are records and so can't extend it.
package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface SafeParcelableRecord extends SafeParcelable {
    @Override
    default int describeContents() {
        return 0;
    }
}
