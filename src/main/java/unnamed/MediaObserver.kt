package unnamed

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Watches the gallery's images for MediaMonitorService: a new or changed photo starts an
 * automatic scan of all folders (startScanServiceDefaults flags 2 = not manual, 8 = every
 * folder), so the service's cooldown and slot rules decide whether it runs.
 */
class MediaObserver(@JvmField val context: Context) : ContentObserver(Handler(Looper.getMainLooper())) {

    override fun onChange(selfChange: Boolean) {
        onChange(selfChange, null)
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        ReclaimComponents.startScanServiceDefaults(context, null, 2 or 8)
    }
}
