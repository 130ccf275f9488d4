package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The scan-progress store: the `scan_*` entries of "reclaim_prefs" that CompressWorker writes
 * while it runs, read back as one map (for `getScanProgress` and the `scan_progress` stream).
 * [publish] and [finish] hand the current map to every registered listener ([ResultCallback.invoke]
 * with the map) on the caller's thread; a listener that needs the main thread posts there itself.
 */
object ScanProgressStore {

    private const val PREFS = "reclaim_prefs"
    private val listeners = CopyOnWriteArrayList<ResultCallback>()

    /** The map last handed to the listeners, or null before the first publish. */
    @JvmStatic
    @Volatile
    var state: Map<String, Any?>? = null
        private set

    @JvmStatic
    fun addListener(listener: ResultCallback) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: ResultCallback) {
        listeners.remove(listener)
    }

    /**
     * The stored progress: running, scanned, compressed, alreadyCompressed, failures, total,
     * failureReason and currentFile (missing counters read as 0, missing texts as null).
     */
    @JvmStatic
    fun read(context: Context): Map<String, Any?> {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return linkedMapOf(
            "running" to sp.getBoolean("scan_running", false),
            "scanned" to sp.getInt("scan_scanned", 0),
            "compressed" to sp.getInt("scan_compressed", 0),
            "alreadyCompressed" to sp.getInt("scan_already_compressed", 0),
            "failures" to sp.getInt("scan_failures", 0),
            "total" to sp.getInt("scan_total", 0),
            "failureReason" to sp.getString("scan_failure_reason", null),
            "currentFile" to sp.getString("scan_current_file", null),
        )
    }

    /** A scan is about to start: counters back to zero, running set, and published. */
    @JvmStatic
    fun markStarted(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("scan_running", true)
            .putInt("scan_scanned", 0).putInt("scan_compressed", 0)
            .putInt("scan_failures", 0).putInt("scan_already_compressed", 0)
            .putInt("scan_total", 0)
            .putString("scan_failure_reason", null)
            .putString("scan_current_file", null)
            .commit()
        publish(context)
    }

    /** No scan is running any more; the last counts stay readable. */
    @JvmStatic
    fun markIdle(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("scan_running", false)
            .putString("scan_current_file", null)
            .commit()
        publish(context)
    }

    /** Drops every stored progress entry and publishes the empty (idle) state. */
    @JvmStatic
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove("scan_running").remove("scan_scanned").remove("scan_compressed")
            .remove("scan_failures").remove("scan_already_compressed").remove("scan_total")
            .remove("scan_failure_reason").remove("scan_current_file")
            .commit()
        publish(context)
    }

    /** Hands the current stored progress to every listener. */
    @JvmStatic
    fun publish(context: Context) {
        val progress = read(context)
        state = progress
        for (listener in listeners) listener.invoke(progress)
    }

    /** The worker's run is over: marks the scan idle and publishes the final counts. */
    @JvmStatic
    fun finish(context: Context) {
        markIdle(context)
    }
}
