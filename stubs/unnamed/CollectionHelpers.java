// Stand-in for Kotlin stdlib collection helpers (toSet, toList, sortedWith) that the decompiled code calls under this name.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionHelpers {
    private CollectionHelpers() {}

    /** The strings of the list as a set, in their first-seen order. */
    public static Set<String> toSet(Iterable<?> items) {
        Set<String> set = new LinkedHashSet<>();
        for (Object item : items) set.add((String) item);
        return set;
    }

    public static List<String> toList(Collection<String> items) {
        return new ArrayList<>(items);
    }

    /** A new list of the items sorted by the comparator (stable). */
    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        List<T> list = new ArrayList<>();
        for (T item : items) list.add(item);
        list.sort(comparator);
        return list;
    }
}
