package unnamed

import android.content.Context
import android.net.Uri
import com.dalviria.app.MainActivity

/**
 * startBackgroundScan's work from API 30, run on its own thread: gathers the photos to rewrite, asks the user's write
 * permission for them through MainActivity's batched write requests, and on approval starts the compression service
 * (a manual scan, with the URI grants) and replies true. A declined request replies false and, when this start had
 * marked the scan started, marks it idle again.
 */
class ScanStarter(
    val activity: MainActivity,
    val context: Context,
    val folders: Set<String>,
    val running: Boolean,
    val result: CallResult
) : Runnable {

    override fun run() {
        val uris: List<Uri> = try {
            MiscUtils.findDeletableImageUris(context, folders)
        } catch (e: Exception) {
            activity.runOnUiThread {
                if (!running) ScanProgressStore.markIdle(context)
                result.error(null, "SCAN_FAILED", e.message ?: e.toString())
            }
            return
        }
        activity.runOnUiThread {
            if (uris.isEmpty()) {
                // Nothing to ask permission for; the service still runs the scan, which finds nothing to rewrite.
                ReclaimComponents.startScanService(context, true, uris, folders)
                result.success(true)
                return@runOnUiThread
            }
            activity.pendingUris = uris
            activity.batchStart = 0
            activity.batchEnd = 0
            activity.resultCallback = object : ResultCallback {
                override fun invoke(value: Any?) {
                    if (value == true) {
                        ReclaimComponents.startScanService(context, true, uris, folders)
                        result.success(true)
                    } else {
                        if (!running) ScanProgressStore.markIdle(context)
                        result.success(false)
                    }
                }
            }
            activity.requestNextBatch()
        }
    }
}
