// Stand-in for androidx.datastore internals (Preferences, MutablePreferences, keys, serializer, corruption exception, FileStorage, coordinators, DataStoreImpl, migrations) and Firebase Sessions' SessionConfigs JSON (kotlinx.serialization's Json), under the names the code uses.
package unnamed

import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/** DataStore `Serializer<T>` (blocking form). */
interface DataSerializer {
    fun createDefault(): Any?
    fun writeTo(o: Any?, n: OutputHandle)
    fun readFrom(stream: FileInputStream): Any?
}

/** DataStore `CorruptionHandler<T>`. */
interface CorruptionPolicy

/** DataStore `CorruptionException`. */
class DataCorruptedException(message: String, cause: Throwable?) : IOException(message, cause)

/** kotlin `NoWhenBranchMatchedException` as this code throws it. */
class AbortException(val code: Int) : RuntimeException("No when branch matched ($code)")

/** DataStore `UncloseableOutputStream`: writes through to stream; closing only flushes. */
class OutputHandle(val stream: OutputStream) : OutputStream() {
    override fun write(b: Int) = stream.write(b)
    override fun write(b: ByteArray, off: Int, len: Int) = stream.write(b, off, len)
    override fun flush() = stream.flush()
    override fun close() = stream.flush()
}

/** DataStore `Preferences.Key<T>`. */
data class PreferenceKey(val name: String)

/** DataStore `Preferences.Pair<T>`. */
class KeyValuePair(val key: PreferenceKey, val value: Any?)

/** DataStore `MutablePreferences`: keys to values; frozen once handed to the store. */
class PreferenceMap(map: Map<*, *>, startFrozen: Boolean) {
    private val preferencesMap = LinkedHashMap<Any?, Any?>(map)
    private val frozen = AtomicBoolean(startFrozen)

    constructor(startFrozen: Boolean) : this(LinkedHashMap<Any?, Any?>(), startFrozen)

    fun asMap(): Map<*, *> = Collections.unmodifiableMap(LinkedHashMap(preferencesMap))

    fun checkWritable() {
        check(!frozen.get()) { "Do mutate preferences once returned to DataStore." }
    }

    operator fun set(key: PreferenceKey, value: Any?) {
        checkWritable()
        when (value) {
            null -> preferencesMap.remove(key)
            is Set<*> -> preferencesMap[key] = Collections.unmodifiableSet(LinkedHashSet(value))
            is ByteArray -> preferencesMap[key] = value.copyOf()
            else -> preferencesMap[key] = value
        }
    }
}

/** kotlin WhenMappings of the preferences value case: ordinal to branch. */
object ValueCaseMapping {
    @JvmField
    val ordinals = intArrayOf(1, 2, 4, 5, 6, 7, 3, 8, 9)
}

/** DataStore coordinator producer: the coordinator for a file. */
interface CoordinatorProducer

/** DataStore's single-process coordinator producer. */
object LocalCoordinators {
    @JvmField
    val single = object : CoordinatorProducer {}
}

/** DataStore's multi-process coordinator producer over a scope. */
class ScopedLambda(val scope: TaskContext, val kind: Byte) : CoordinatorProducer

/** DataStore `FileStorage`: the serializer, the coordinator producer and the file producer; one store per active path. */
class FileStore(val serializer: DataSerializer, val coordinatorProducer: CoordinatorProducer, val produceFile: () -> Any?) {
    companion object {
        @JvmField
        val activePathsLock = Any()

        @JvmField
        val activePaths = HashSet<String>()
    }
}

/** DataStore data-migration initializer (the migrations to run before the first read). */
class MigrationTask(val migrations: List<*>, val continuation: Any?, val kind: Byte)

/** DataStore `DataStoreImpl`. */
class FileDataStore(val storage: FileStore, val initTasks: List<*>, val corruptionHandler: CorruptionPolicy, val scope: TaskContext)

/** kotlinx.serialization serializer, as JSON objects. */
interface JsonSerializer<T> {
    fun toJson(value: T): JSONObject
    fun fromJson(json: JSONObject): T
}

/** kotlinx.serialization `Json`. */
class JsonCodec {
    val module = HashMap<Class<*>, JsonSerializer<*>>()

    fun <T> encode(serializer: JsonSerializer<T>, value: T): String = serializer.toJson(value).toString()

    fun <T> decode(serializer: JsonSerializer<T>, text: String): T = serializer.fromJson(JSONObject(text))

    companion object {
        @JvmField
        val standard = JsonCodec()
    }
}

/** kotlin `Charsets`. */
object CharsetHolder {
    @JvmField
    val charset: Charset = Charsets.UTF_8
}

/** Firebase Sessions `SessionConfigs`. */
data class SessionConfigs(
    val sessionsEnabled: Boolean?,
    val sessionSamplingRate: Double?,
    val sessionTimeoutSeconds: Int?,
    val cacheDurationSeconds: Int?,
    val cacheUpdatedTimeSeconds: Long?,
) {
    companion object {
        private val SERIALIZER = object : JsonSerializer<SessionConfigs> {
            override fun toJson(value: SessionConfigs): JSONObject = JSONObject()
                .putOpt("sessionsEnabled", value.sessionsEnabled)
                .putOpt("sessionSamplingRate", value.sessionSamplingRate)
                .putOpt("sessionTimeoutSeconds", value.sessionTimeoutSeconds)
                .putOpt("cacheDurationSeconds", value.cacheDurationSeconds)
                .putOpt("cacheUpdatedTimeSeconds", value.cacheUpdatedTimeSeconds)

            override fun fromJson(json: JSONObject): SessionConfigs = SessionConfigs(
                if (json.has("sessionsEnabled")) json.getBoolean("sessionsEnabled") else null,
                if (json.has("sessionSamplingRate")) json.getDouble("sessionSamplingRate") else null,
                if (json.has("sessionTimeoutSeconds")) json.getInt("sessionTimeoutSeconds") else null,
                if (json.has("cacheDurationSeconds")) json.getInt("cacheDurationSeconds") else null,
                if (json.has("cacheUpdatedTimeSeconds")) json.getLong("cacheUpdatedTimeSeconds") else null,
            )
        }

        fun serializer(): JsonSerializer<SessionConfigs> = SERIALIZER
    }
}
