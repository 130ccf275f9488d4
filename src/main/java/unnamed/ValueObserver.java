package unnamed;

import androidx.lifecycle.Observer;

/** An androidx.lifecycle Observer whose change callback goes by the name updateNotification (the work-info observer). */
public interface ValueObserver extends Observer<Object> {
    void updateNotification(Object value);

    @Override
    default void onChanged(Object value) {
        updateNotification(value);
    }
}
