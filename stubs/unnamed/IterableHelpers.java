// Stand-in for Kotlin stdlib's collectionSizeOrDefault, called under this name.
package unnamed;

import java.util.Collection;

public final class IterableHelpers {
    private IterableHelpers() {}

    public static int sizeOrDefault(Iterable<?> items, int defaultSize) {
        return items instanceof Collection ? ((Collection<?>) items).size() : defaultSize;
    }
}
