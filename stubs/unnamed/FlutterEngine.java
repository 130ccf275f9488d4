// Stand-in for Flutter's FlutterEngine: no Dart VM; its DartExecutor's messenger is where a caller plays the Dart side.
package unnamed;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class FlutterEngine {
    public final Context context;
    public final DartExecutor dartExecutor = new DartExecutor();
    /** Plugins registered on this engine (EngineRegistry.registerPlugins). */
    public final List<Object> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
        this.context = context;
    }
}
