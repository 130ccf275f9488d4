// Stand-in for androidx FragmentHostCallback as FlutterFragmentActivity's fragment host: gives the fragment manager.
package unnamed;

import android.app.FragmentManager;

public final class FragmentHost {
    public final FragmentManager fragmentManager;

    public FragmentHost(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
