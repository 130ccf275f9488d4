// Stand-in for kotlin.collections.EmptySet (the shared empty string set the decompiled code reads under two names).
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySets {
    private EmptySets() {}

    public static final Set<String> EMPTY = Collections.emptySet();
    public static final Set<String> EMPTY_SET = EMPTY;
}
