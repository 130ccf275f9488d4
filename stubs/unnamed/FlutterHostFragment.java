// Stand-in for Flutter's FlutterFragment: delegate.attached tells whether its engine came from its host.
package unnamed;

import android.app.Fragment;

public class FlutterHostFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        public boolean attached;
    }
}
