// Stand-in for Google datatransport internals (uploader, work initializer, SQLite event store, CCT backend request/response, JSON encoder, safe-logging executor) under the names the code uses.
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.Reader
import java.io.Writer
import java.net.URL
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** datatransport clock. */
fun interface EventClock {
    fun currentTime(): Long
}

/** datatransport `TransportContext`: backend name, priority and extras of a group of events. */
data class EventContext(val backendName: String, val priority: Int, val extras: ByteArray?)

/** datatransport `SQLiteEventStore`: its database, clock and the transport contexts that hold events. */
class EventStore(private val database: SQLiteDatabase, val clock: EventClock) {
    val contexts = ArrayList<EventContext>()

    fun getDatabase(): SQLiteDatabase = database

    /** Runs a query against this store. */
    fun runQuery(query: SimpleCallback): Any? = query.query(this)
}

/** datatransport `Uploader`. */
class UploadScheduler(val eventStore: Any?)

/** datatransport `WorkInitializer`: reschedules the contexts of the store. */
class UploadInitializer(val store: Any?, val scheduler: Any?)

/** datatransport `HttpResponse`: status, redirect and the wait before the next request. */
data class SendResult(val code: Int, val redirectUrl: URL?, val waitMillis: Long)

/** datatransport `CctTransportBackend`: its (lazily made) JSON encoder configuration. */
class HttpBackend(val encoder: kotlin.Lazy<Any>)

/** datatransport `BatchedLogRequest`. */
class BatchedRequest(val logRequests: List<Any?>)

/** Turns one object into its JSON form (a map of fields, a list or a plain value). */
fun interface JsonObjectEncoder {
    fun encode(value: Any): Any?
}

/** datatransport `JsonDataEncoderBuilder`'s configuration. */
class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, JsonObjectEncoder>,
    val valueEncoders: Map<Class<*>, JsonObjectEncoder>,
    val fallbackEncoder: JsonObjectEncoder?,
    val ignoreNullValues: Boolean,
)

/** datatransport `EncodingException`. */
class EncodingFailure(message: String) : RuntimeException(message)

/** datatransport `JsonValueObjectEncoderContext`: writes values as JSON through the configured encoders. */
class JsonStreamEncoder(
    val writer: Writer,
    val objectEncoders: Map<Class<*>, JsonObjectEncoder>,
    val valueEncoders: Map<Class<*>, JsonObjectEncoder>,
    val fallbackEncoder: JsonObjectEncoder?,
    val ignoreNullValues: Boolean,
) {
    private val out = StringBuilder()

    fun write(value: Any): JsonStreamEncoder {
        out.append(JSONObject.wrap(toJson(value)).let { if (it is String) JSONObject.quote(it) else it.toString() })
        return this
    }

    private fun toJson(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean -> value
        is BatchedRequest -> JSONObject().put("logRequest", JSONArray(value.logRequests.map { toJson(it) }))
        is Map<*, *> -> JSONObject().also { o ->
            for ((k, v) in value) if (v != null || !ignoreNullValues) o.put(k.toString(), toJson(v))
        }
        is Iterable<*> -> JSONArray(value.map { toJson(it) })
        else -> {
            val encoder = objectEncoders[value.javaClass] ?: valueEncoders[value.javaClass] ?: fallbackEncoder
                ?: throw EncodingFailure("Couldn't find encoder for type " + value.javaClass.canonicalName)
            toJson(encoder.encode(value))
        }
    }

    /** Writes what was encoded to the writer. */
    fun finish() {
        writer.write(out.toString())
        out.setLength(0)
    }
}

/** datatransport `LogResponse`: the wait the server asks for before the next request. */
class UploadResponse(val waitMillis: Long) {
    companion object {
        @JvmStatic
        fun fromJson(reader: Reader): UploadResponse {
            val json = JSONTokener(reader.readText()).nextValue()
            val wait = (json as? JSONObject)?.opt("nextRequestWaitMillis")
            val millis = when (wait) {
                is Number -> wait.toLong()
                is String -> wait.toLongOrNull() ?: 0L
                else -> 0L
            }
            return UploadResponse(millis)
        }
    }
}

/** datatransport `SafeLoggingExecutor`: runs tasks on the delegate, logging instead of throwing. */
class ExecutorWrapper(val delegate: Executor, val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        delegate.execute {
            try {
                command.run()
            } catch (e: Exception) {
                Log.e("Executor", "Background execution failure.", e)
            }
        }
    }
}

/** The shared value that the provider kinds without their own value hand out. */
class NoOpValue private constructor() {
    companion object {
        @JvmField
        val INSTANCE = NoOpValue()
    }
}

/** datatransport `SynchronizationGuard.CriticalSection`. */
interface GuardedBlock {
    fun execute(): Any?
}
