// Stand-in for Firebase Crashlytics' CrashlyticsCore (the parts the start-up reads and sets; controller may be null).
package unnamed;

import android.content.Context;

public final class CrashCore {
    public final AppInstance app;
    public final Context context;
    public final IdentityManager identity;
    public final DeferredComponentHolder nativeHolder;
    public final DataCollectionArbiter arbiter;
    public final Object breadcrumbSource;
    public final Object analyticsEvents;
    public final DependencyContainer fileStore;
    public final SessionCollector sessionCollector;
    public final DeferredWrapper remoteConfig;
    public final TaskContext workers;
    public DataHolder crashMarker;
    public DataHolder initializationMarker;
    public CrashController controller;
    public boolean didCrashOnPreviousRun;

    public CrashCore(AppInstance app, IdentityManager identity, DeferredComponentHolder nativeHolder,
            DataCollectionArbiter arbiter, Object breadcrumbSource, Object analyticsEvents,
            DependencyContainer fileStore, SessionCollector sessionCollector, DeferredWrapper remoteConfig,
            TaskContext workers) {
        this.app = app;
        this.context = app.getContext();
        this.identity = identity;
        this.nativeHolder = nativeHolder;
        this.arbiter = arbiter;
        this.breadcrumbSource = breadcrumbSource;
        this.analyticsEvents = analyticsEvents;
        this.fileStore = fileStore;
        this.sessionCollector = sessionCollector;
        this.remoteConfig = remoteConfig;
        this.workers = workers;
    }
}
