// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (the public entry point over the core).
package com.google.firebase.crashlytics;

import unnamed.CrashCore;

public class FirebaseCrashlytics {
    public final CrashCore core;

    public FirebaseCrashlytics(CrashCore core) {
        this.core = core;
    }
}
