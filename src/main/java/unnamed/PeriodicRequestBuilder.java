package unnamed;

import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

/**
 * Builds a real {@link PeriodicWorkRequest} from the interval, flex and initial delay put in
 * {@link #spec} (WorkManager clamps interval and flex to its minimums).
 */
public final class PeriodicRequestBuilder {
    public final WorkSpec spec = new WorkSpec();
    private final Class<? extends ListenableWorker> workerClass;

    public PeriodicRequestBuilder(Class<? extends ListenableWorker> workerClass, int unused) {
        this.workerClass = workerClass;
    }

    public PeriodicWorkRequest build() {
        long flex = spec.flexMillis > 0 ? spec.flexMillis : spec.intervalMillis;
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass,
                spec.intervalMillis, TimeUnit.MILLISECONDS, flex, TimeUnit.MILLISECONDS);
        if (spec.input != null) builder.setInputData(spec.input);
        if (spec.initialDelayMillis > 0) builder.setInitialDelay(spec.initialDelayMillis, TimeUnit.MILLISECONDS);
        return builder.build();
    }
}
