// Stand-in for com.google.firebase.crashlytics.CrashlyticsRegistrar: registers the Crashlytics component, whose factory is ReclaimDispatcher kind 3; a, b, c are the executor keys it reads.
package com.google.firebase.crashlytics;

import com.google.firebase.components.ComponentRegistrar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import unnamed.AlternateExecutorQualifier;
import unnamed.BackgroundQualifier;
import unnamed.BlockingQualifier;
import unnamed.ComponentSpec;
import unnamed.QualifiedKey;
import unnamed.ReclaimDispatcher;

public class CrashlyticsRegistrar implements ComponentRegistrar {
    public final QualifiedKey a = new QualifiedKey(BackgroundQualifier.class, ExecutorService.class);
    public final QualifiedKey b = new QualifiedKey(BlockingQualifier.class, ExecutorService.class);
    public final QualifiedKey c = new QualifiedKey(AlternateExecutorQualifier.class, ExecutorService.class);

    @Override
    public List<ComponentSpec<?>> getComponents() {
        ComponentSpec<FirebaseCrashlytics> component = new ComponentSpec<>("fire-cls",
                Collections.singleton(FirebaseCrashlytics.class), Collections.emptySet(), 1, 0,
                new ReclaimDispatcher(this, (byte) 3), Collections.emptySet());
        // Only the Crashlytics component is returned here; the Firebase registrar also returns a
        // library-version component.
        return Collections.singletonList(component);
    }
}
