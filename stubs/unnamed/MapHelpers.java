// Stand-in for Kotlin stdlib's mapOf(vararg Pair), called under this name.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapHelpers {
    private MapHelpers() {}

    /** The pairs as a map in their order; a later pair with the same key wins. */
    public static Map<String, Object> mapOf(KeyValue... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue pair : pairs) map.put(pair.first, pair.second);
        return map;
    }
}
