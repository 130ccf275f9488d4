package unnamed;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * The app's handle on WorkManager (the real {@link WorkManagerImpl} underneath, in {@link #impl}).
 * Its queries concern the app's one-time unique work {@link #NOW_WORK}: the periodic work stays
 * ENQUEUED between runs, so it never counts as active.
 */
public final class WorkScheduler {
    /** The unique name of the one-time compression work that CompressForegroundService enqueues. */
    public static final String NOW_WORK = "reclaim_compress_now";

    private static WorkScheduler instance;

    public final WorkManagerImpl impl;
    private WorkTracker tracker;

    private WorkScheduler(WorkManagerImpl impl) {
        this.impl = impl;
    }

    /** The process-wide scheduler; WorkManager must be initialised (the startup provider does it). */
    public static synchronized WorkScheduler getInstance(Context context) {
        WorkManagerImpl current = WorkManagerImpl.getInstance(context);
        if (instance == null || instance.impl != current) instance = new WorkScheduler(current);
        return instance;
    }

    public static WorkScheduler from(Context context) {
        return getInstance(context);
    }

    /** A query of the work infos of {@link #NOW_WORK}; its {@code future} gives the list. */
    public Query workInfos() {
        return new Query(impl.getWorkInfosForUniqueWork(NOW_WORK));
    }

    public Operation cancelUniqueWork(String name) {
        return impl.cancelUniqueWork(name);
    }

    public Operation enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy,
                                               PeriodicWorkRequest request) {
        return impl.enqueueUniquePeriodicWork(name, policy, request);
    }

    /** The LiveData of the work infos of {@link #NOW_WORK}; one per scheduler, so observers can be removed. */
    public synchronized WorkTracker tracker() {
        if (tracker == null) tracker = new WorkTracker(impl.getWorkInfosForUniqueWorkLiveData(NOW_WORK));
        return tracker;
    }

    /** A running work-info query. */
    public static final class Query {
        public final ListenableFuture<List<WorkInfo>> future;

        Query(ListenableFuture<List<WorkInfo>> future) {
            this.future = future;
        }
    }
}
