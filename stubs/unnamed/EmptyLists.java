// Stand-in for kotlin.collections.EmptyList (the shared empty list the decompiled code reads as EmptyLists.EMPTY).
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    private EmptyLists() {}

    @SuppressWarnings("rawtypes")
    public static final List EMPTY = Collections.emptyList();
}
