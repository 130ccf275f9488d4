// Stand-in for Flutter's FlutterEngine: no Dart VM; its DartExecutor's messenger is where a caller plays the Dart side.
package unnamed;

import android.content.Context;

public final class FlutterEngine {
    public final Context context;
    public final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        this.context = context;
    }
}
