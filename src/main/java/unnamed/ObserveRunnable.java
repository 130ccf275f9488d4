package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/** Attaches an observer to a LiveData for good (observeForever); LiveData wants the main thread. */
public final class ObserveRunnable implements Runnable {
    private final LiveData<?> liveData;
    private final Observer<Object> observer;

    /** kind 4: observe forever (the only kind the app posts). */
    @SuppressWarnings("unchecked")
    public ObserveRunnable(LiveData<?> liveData, Observer<?> observer, byte kind) {
        this.liveData = liveData;
        this.observer = (Observer<Object>) observer;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        ((LiveData) liveData).observeForever(observer);
    }
}
