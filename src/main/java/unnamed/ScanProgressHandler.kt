package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * The stream handler of the "com.dalviria.app/scan_progress" event channel. While Dart listens, every publish of
 * the scan-progress store sends the progress map it published to the listener on the main thread; after a cancel nothing
 * more is sent.
 */
class ScanProgressHandler(val activity: Activity, val kind: Byte) : StreamHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var sink: OnceCallback? = null
    private var listener: ResultCallback? = null

    @Synchronized
    override fun onListen(arguments: Any?, events: OnceCallback) {
        detach()
        val context = activity.applicationContext
        sink = events
        val registered = object : ResultCallback {
            override fun invoke(value: Any?) {
                // Publishes come from the worker's thread; the event goes out on the main thread, and only while
                // this registration is still the live one.
                mainHandler.post {
                    if (isLive(this, events)) events.deliver(value ?: ScanProgressStore.read(context))
                }
            }
        }
        listener = registered
        ScanProgressStore.addListener(registered)
    }

    @Synchronized
    override fun onCancel(arguments: Any?) {
        detach()
    }

    @Synchronized
    private fun isLive(registered: ResultCallback, events: OnceCallback): Boolean =
        listener === registered && sink === events

    private fun detach() {
        listener?.let { ScanProgressStore.removeListener(it) }
        listener = null
        sink = null
    }
}
