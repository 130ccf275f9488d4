// Stand-in for small Kotlin stdlib set helpers (kotlin.collections.ArraysKt / SetsKt) that the decompiled code calls under this name.
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtils {
    private SetUtils() {}

    /** Kotlin's Array.toSet(): the elements in their order, without duplicates. */
    public static <T> Set<T> toSet(T[] elements) {
        Set<T> set = new LinkedHashSet<>(elements.length * 2);
        Collections.addAll(set, elements);
        return set;
    }
}
