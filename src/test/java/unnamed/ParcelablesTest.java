/*
 * Checks under Robolectric that three Parcelable types come back unchanged from a Parcel.
 * roundTrip writes a value, rewinds the parcel, rebuilds the value with the type's CREATOR and
 * asserts that every written byte was read. The single test then compares each copy with its
 * source, either by equality or field by field.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {
    /** Writes value, reads it back through creator and checks that the reader used up exactly what was written. */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so the parcel must be rewound
            // before the creator can read anything back.
            parcel.setDataPosition(0);
            T copy = creator.createFromParcel(parcel);
            // If a creator reads fewer or more bytes than were written, the position ends away
            // from dataSize and this fails, which catches field-order slips that equality alone
            // might miss.
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            return copy;
        } finally {
            // The parcel goes back to the pool even when an assertion above throws.
            parcel.recycle();
        }
    }

    @Test
    public void eachParcelableReadsBackWhatItWrote() {
        ItemEntry entry = new ItemEntry("flag", 7L, true, 0.5, "text", null, 1, 2, 3);
        FlagOverrides overrides = new FlagOverrides(new ArrayList<>(List.of(
                new FlagOverride("config", "user", entry, true), new FlagOverride("other", null, null, false))));
        FlagOverrides overridesCopy = roundTrip(overrides, FlagOverrides.CREATOR);
        assertEquals(overrides, overridesCopy);
        // The set keeps one element only if the copy's hashCode agrees with its equals.
        assertEquals(1, new HashSet<>(List.of(overrides, overridesCopy)).size());

        Bundle params = new Bundle();
        params.putString("key", "value");
        ParcelableEvent event = roundTrip(new ParcelableEvent("name", new BundleWrapper(params), "origin", 10L, 20L), ParcelableEvent.CREATOR);
        assertEquals(List.of("name", "origin", 10L, 20L, "value"),
                List.of(event.name, event.origin, event.time, event.secondTime, event.params.bundle().getString("key")));

        ConfigRecord config = new ConfigRecord(1, true, false, 3, 4);
        ParcelableRequest request = roundTrip(new ParcelableRequest(config, true, false, new int[] {1, 2}, 5, new int[] {6}), ParcelableRequest.CREATOR);
        assertEquals(List.of(config, true, false, 5), List.of(request.config, request.firstEnabled, request.secondEnabled, request.count));
        // The id arrays are compared element by element, because List equality on int[] would
        // compare only references.
        assertArrayEquals(new int[] {1, 2}, request.firstIds);
        assertArrayEquals(new int[] {6}, request.secondIds);
    }
}
