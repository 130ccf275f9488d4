// Stand-in for Flutter's MethodCall (primary = method name, secondary = arguments); the same name also serves
// library roles (see the constructors' notes).
package unnamed;

import java.util.Map;
import org.json.JSONObject;

public class DataHolder {
    public Object primary;
    public Object secondary;

    /** A method call: the method name and its arguments (a Map, a JSONObject, or null). */
    public DataHolder(String method, Object arguments) {
        this.primary = method;
        this.secondary = arguments;
    }

    /** The argument under key, or null when there are no arguments or no such key. */
    public Object argument(String key) {
        Object arguments = secondary;
        if (arguments == null) return null;
        if (arguments instanceof Map) return ((Map<?, ?>) arguments).get(key);
        if (arguments instanceof JSONObject) return ((JSONObject) arguments).opt(key);
        throw new ClassCastException();
    }

    /** Crashlytics development-platform provider: the context it reads (kind as given). */
    public DataHolder(android.content.Context context, int kind) {
        this.primary = context;
        this.secondary = kind;
    }

    /** Crashlytics file marker: the file store (primary) and the marker's file name (secondary). */
    public DataHolder(String name, DependencyContainer fileStore, int kind) {
        this.primary = fileStore;
        this.secondary = name;
    }

    /** Crashlytics user metadata (keys) over the file store. */
    public DataHolder(DependencyContainer fileStore) {
        this.primary = fileStore;
    }

    /** Crashlytics stack-trace trimmer: the strategies it applies in turn. */
    public DataHolder(TrimmingStrategy[] strategies) {
        this.primary = strategies;
    }
}
