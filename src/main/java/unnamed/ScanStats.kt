package unnamed

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Per-scan statistics of CompressWorker: a session is begun before the first item, each item's
 * result is recorded into the open session, and ending it stores the summary in "reclaim_prefs"
 * (`last_scan_items`, `_compressed`, `_failures`, `_bytes_saved`, `_item_ms`, `_duration_ms`)
 * and logs it.
 */
object ScanStats {
    private const val TAG = "ReclaimScanStats"

    class Session(val startedAtMs: Long) {
        val items = AtomicInteger()
        val compressed = AtomicInteger()
        val failures = AtomicInteger()
        val bytesSaved = AtomicLong()
        val itemMs = AtomicLong()
    }

    @Volatile
    private var current: Session? = null

    @JvmStatic
    fun beginSession(): Session = Session(System.currentTimeMillis()).also { current = it }

    /** Adds one item's outcome (and the time it took) to the open session. */
    @JvmStatic
    fun record(context: Context, result: CompressionResult, wasFailure: Boolean, elapsedMs: Long) {
        val session = current ?: return
        session.items.incrementAndGet()
        session.itemMs.addAndGet(elapsedMs)
        if (result.success) {
            session.compressed.incrementAndGet()
            session.bytesSaved.addAndGet((result.originalSize - result.compressedSize).coerceAtLeast(0L))
        }
        if (wasFailure) session.failures.incrementAndGet()
    }

    /** Closes the session and stores its summary. */
    @JvmStatic
    fun endSession(context: Context, session: Session) {
        if (current === session) current = null
        val durationMs = System.currentTimeMillis() - session.startedAtMs
        context.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
            .putInt("last_scan_items", session.items.get())
            .putInt("last_scan_compressed", session.compressed.get())
            .putInt("last_scan_failures", session.failures.get())
            .putLong("last_scan_bytes_saved", session.bytesSaved.get())
            .putLong("last_scan_item_ms", session.itemMs.get())
            .putLong("last_scan_duration_ms", durationMs)
            .apply()
        Log.i(TAG, "scan: ${session.items.get()} items, ${session.compressed.get()} compressed, " +
            "${session.failures.get()} failed, ${session.bytesSaved.get()} bytes saved in $durationMs ms")
    }
}
