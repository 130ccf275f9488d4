// Stand-in for Play-services AbstractSafeParcelable: the base of the SafeParcel data classes.
package unnamed;

import android.os.Parcelable;

public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }

    /** The same base for the SafeParcel data classes that are records (which can't extend a class). */
    public interface Record extends Parcelable {
        @Override
        default int describeContents() {
            return 0;
        }
    }
}
