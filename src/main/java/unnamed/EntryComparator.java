package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders listPhotoFolders' (folder, image count) entries: kind 0 puts the folders with the most images first (one
 * selector, as Kotlin's sortedByDescending { it.value } builds it; the call site captures no second comparator, so
 * there is no tie-break: the stable sort keeps equal counts in the order the gallery listed them).
 */
public final class EntryComparator implements Comparator<Map.Entry<String, Integer>> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
        return Integer.compare(b.getValue(), a.getValue());
    }
}
