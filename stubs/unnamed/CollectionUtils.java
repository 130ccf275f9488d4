// Stand-in for small Kotlin stdlib collection helpers (kotlin.collections.CollectionsKt) that the decompiled code calls under this name.
package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {}

    /** Kotlin's collectionSizeOrDefault: the size of a Collection, else the default. */
    public static int sizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }

    /** Kotlin's Iterable.toSet(): a set of the elements, in iteration order. */
    public static <T> java.util.Set<T> toSet(Iterable<? extends T> iterable) {
        java.util.LinkedHashSet<T> set = new java.util.LinkedHashSet<>();
        for (T item : iterable) set.add(item);
        return set;
    }
}
