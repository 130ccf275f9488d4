package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

/** Permission checks of the app (photo access, media management). */
public final class CommonUtils {
    private CommonUtils() {}

    /** Read access to the gallery's photos: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE below. */
    public static boolean hasPhotoAccess(Context context) {
        String permission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE";
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The MANAGE_MEDIA special access from API 31 (MediaStore.canManageMedia); earlier versions have no such access to need. */
    public static boolean hasMediaManagementAccess(Context context) {
        if (Build.VERSION.SDK_INT < 31) return true;
        return MediaStore.canManageMedia(context);
    }

    /** Play-services Tasks.forResult: a task already completed with value. */
    public static PendingTask completedTask(Object value) {
        return TaskResults.forValue(value);
    }
}
