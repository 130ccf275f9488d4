// Stand-in for androidx core-splashscreen's SplashScreen.Impl (the splash set-up below API 31): apply() = install().
package unnamed;

import android.app.Activity;

public class LegacySetup {
    public final Activity activity;
    public final byte kind;

    public LegacySetup(Activity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** Installs the splash screen. No splash theme is declared here, so there is no theme to switch to. */
    public void apply() {
    }
}
