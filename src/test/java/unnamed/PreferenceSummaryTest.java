/*
 * Checks that the summary provider taken from ReclaimComponents.Companion.getInstance() makes an
 * EditTextPreference show "Not set" while no text is stored, and the stored text once it is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import androidx.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSummaryTest {
    @Test
    public void editTextSummaryShowsTheStoredTextOrNotSet() {
        EditTextPreference preference = new EditTextPreference(RuntimeEnvironment.getApplication());
        preference.setSummaryProvider(ReclaimComponents.Companion.getInstance());
        // No text has been stored yet, so the provider returns its fallback.
        assertEquals("Not set", preference.getSummary());
        preference.setText("Pictures/Screenshots");
        // getSummary asks the provider each time it is called, so the new text shows without any
        // further call.
        assertEquals("Pictures/Screenshots", preference.getSummary());
    }
}
