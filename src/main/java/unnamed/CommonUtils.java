package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;

/** The app's media-management check (photo access is Checks.hasMediaAccess). */
public final class CommonUtils {
    private CommonUtils() {}

    /** The MANAGE_MEDIA special access from API 31 (MediaStore.canManageMedia); earlier versions have no such access to need. */
    public static boolean hasMediaManagementAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        return MediaStore.canManageMedia(context);
    }

    /** Play-services Tasks.forResult: a task already completed with value. */
    public static PendingTask completedTask(Object value) {
        return TaskResults.forValue(value);
    }
}
