/*
 * Parcelable event record that holds a name, origin, params and two long times, and writes itself
 * through ParcelCreator.writeFields. Its second constructor copies name, params and origin from
 * another event while replacing both times. toString() prints origin, name and params but leaves
 * out the two times.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableEvent extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableEvent> CREATOR = new ParcelCreator((byte)22);
    public final long secondTime;
    public final String name;
    public final String origin;
    public final long time;
    public final BundleWrapper params;

    public ParcelableEvent(String name,BundleWrapper params,String origin,long time,long secondTime) {
        this.name=name;
        this.params=params;
        this.origin=origin;
        this.time=time;
        this.secondTime=secondTime;
    }

    /**
     * The copy shares the same params reference with other, so a change to that BundleWrapper
     * shows in both events. A null other fails checkNotNull.
     */
    public ParcelableEvent(ParcelableEvent other,long time,long secondTime) {
        Preconditions.checkNotNull(other);
        this.name=other.name;
        this.params=other.params;
        this.origin=other.origin;
        this.time=time;
        this.secondTime=secondTime;
    }

    @Override
    public final String toString() {
        String paramsText = String.valueOf(this.params);
        String originText = this.origin;
        int originLength = String.valueOf(originText).length();
        String nameText = this.name;
        int nameLength = String.valueOf(nameText).length();
        int paramsLength = paramsText.length();
        // The 13 covers "origin=" (7 characters) plus ",name=" (6), and the 8 covers ",params=".
        // For origin "app", name "ev" and params "{}", the capacity is 3+13+2+8+2 = 28, exactly
        // the length of the output. A null origin or name counts as "null", 4 characters, the same
        // as append prints.
        StringBuilder sb = new StringBuilder(originLength + 13 + nameLength + 8 + paramsLength);
        sb.append("origin=").append(originText).append(",name=").append(nameText);
        return sb.append(",params=").append(paramsText).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel,int i) {
        ParcelCreator.writeFields(this,parcel,i);
    }
}
