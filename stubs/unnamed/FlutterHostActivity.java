// Stand-in for Flutter's FlutterFragmentActivity: an Activity that creates a FlutterEngine in onCreate and calls
// configureFlutterEngine(engine); flutterFragment and fragmentController.host are the fields its subclass reads.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
    /** The Flutter fragment when one is attached; this host attaches none. */
    public FlutterHostFragment flutterFragment;
    public final FragmentController fragmentController = new FragmentController();
    public FlutterEngine flutterEngine;

    public static final class FragmentController {
        /** A FragmentHost once the activity is created. */
        public Object host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentController.host = new FragmentHost(getFragmentManager());
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
        EngineRegistry.registerPlugins(engine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
