package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders listPhotoFolders' (folder, image count) entries: kind 0 puts the folders with the most images first, and
 * folders with equal counts by path.
 */
public final class EntryComparator implements Comparator<Map.Entry<String, Integer>> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
        int byCount = Integer.compare(b.getValue(), a.getValue());
        return byCount != 0 ? byCount : a.getKey().compareTo(b.getKey());
    }
}
