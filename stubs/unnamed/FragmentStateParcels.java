// Stand-ins for AndroidX activity/fragment saved-state Parcelables (activity result, back-stack and fragment-manager state) that ParcelCreator types 0-5 build.
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** ParcelCreator type 0. */
record IntentResult(Intent intent, int code) {}

/** ParcelCreator type 1; reads its own state. */
record ParcelPair(Bundle state) {
    static final Parcelable.Creator<ParcelPair> CREATOR = new ParcelCreator((byte) 1);

    ParcelPair(Parcel parcel) {
        this(parcel.readBundle(ParcelPair.class.getClassLoader()));
    }
}

/** ParcelCreator type 2; reads its own state. */
record ParcelTriple(Bundle state) {
    static final Parcelable.Creator<ParcelTriple> CREATOR = new ParcelCreator((byte) 2);

    ParcelTriple(Parcel parcel) {
        this(parcel.readBundle(ParcelTriple.class.getClassLoader()));
    }
}

/** ParcelCreator type 5; reads its own state. */
record ParcelStore(Bundle state) {
    ParcelStore(Parcel parcel) {
        this(parcel.readBundle(ParcelStore.class.getClassLoader()));
    }
}

/** ParcelCreator type 3. */
final class ListItem {
    static final Parcelable.Creator<ListItem> CREATOR = new ParcelCreator((byte) 3);
    String name;
    int value;
}

/** ParcelCreator type 4. */
final class ResultList {
    ArrayList<String> primaryKeys;
    ArrayList<String> secondaryKeys;
    ParcelPair[] pairs;
    int index;
    String label;
    ArrayList<String> extraKeys;
    ArrayList<ParcelTriple> triples;
    ArrayList<ListItem> items;
}
