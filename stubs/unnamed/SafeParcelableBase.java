// Stand-in for Play-services AbstractSafeParcelable: the base of the SafeParcel data classes.
package unnamed;

import android.os.Parcelable;

public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
