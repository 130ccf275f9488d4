/*
 * Holds a single shared concurrent map with untyped keys and values.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class InstanceCache {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
}
