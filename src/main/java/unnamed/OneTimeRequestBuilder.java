/*
 * Turns the settings callers put in the public workSpec into a WorkManager one-time request for
 * the stored worker class; build reads workSpec only when called, so settings must be in place
 * first.
 */
package unnamed;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;

import java.util.concurrent.TimeUnit;

/** Builds a real {@link OneTimeWorkRequest} from the settings put in {@link #workSpec}. */
public final class OneTimeRequestBuilder {
    public final WorkSpec workSpec = new WorkSpec();
    private final Class<? extends ListenableWorker> workerClass;

    public OneTimeRequestBuilder(Class<? extends ListenableWorker> workerClass, byte unused) {
        this.workerClass = workerClass;
    }

    public OneTimeWorkRequest build() {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
        if (workSpec.input != null) builder.setInputData(workSpec.input);
        // A delay of zero or less is left unset, so the request may start at once.
        if (workSpec.initialDelayMillis > 0) builder.setInitialDelay(workSpec.initialDelayMillis, TimeUnit.MILLISECONDS);
        // expeditedPolicy is read only when expedited is true.
        if (workSpec.expedited) builder.setExpedited(workSpec.expeditedPolicy);
        return builder.build();
    }
}
