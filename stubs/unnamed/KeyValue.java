// Stand-in for kotlin.Pair as used for map entries (mapOf("path" to x)), under this name.
package unnamed;

public final class KeyValue {
    public final String first;
    public final Object second;

    public KeyValue(String first, Object second) {
        this.first = first;
        this.second = second;
    }
}
