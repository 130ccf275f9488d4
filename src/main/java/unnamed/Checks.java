// The app's photo/storage permission checks (hasMediaAccess, hasStorageAccess).
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Checks {
    private Checks() {}

    /**
     * Read access to the gallery's photos: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE
     * below (the manifest declares it up to API 32).
     */
    public static boolean hasMediaAccess(Context context) {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Write access to shared storage: WRITE_EXTERNAL_STORAGE up to API 29 (the manifest's limit);
     * from API 30 writes go through MediaStore, which needs no storage permission.
     */
    public static boolean hasStorageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= 30) return true;
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
