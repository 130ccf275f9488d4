// Stand-in for androidx core-splashscreen's SplashScreen.Impl31 (the splash set-up on API 31+).
package unnamed;

import android.app.Activity;

public class Android12Setup extends LegacySetup {
    public Android12Setup(Activity activity) {
        super(activity, (byte) 0);
    }
}
