package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.WorkInfo;

import java.util.List;

/** A LiveData of work infos that follows one WorkManager LiveData (see WorkScheduler.tracker()). */
public final class WorkTracker extends MediatorLiveData<List<WorkInfo>> {
    public WorkTracker(LiveData<List<WorkInfo>> source) {
        addSource(source, this::setValue);
    }
}
