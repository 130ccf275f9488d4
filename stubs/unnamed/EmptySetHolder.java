// Stand-in for kotlin.collections.EmptySet, read from Kotlin under two member names (INSTANCE, value).
package unnamed;

import java.util.Set;

public final class EmptySetHolder {
    private EmptySetHolder() {}

    public static final Set<String> INSTANCE = EmptySets.EMPTY;
    public static final Set<String> value = INSTANCE;
}
