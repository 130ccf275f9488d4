/*
 * Groups many small service implementations in one class, and the kind byte chooses the behavior
 * in the methods that branch on it. Kind 9 reads and writes a preference map as protobuf, other
 * kinds read and write SessionConfigs as JSON, and kind 4 picks the primary executor. Several
 * interface methods ignore kind and return null, a fixed value or a copy. The companion keeps
 * prebuilt instances for each kind and lazily created singletons. It also has helpers that build a
 * file-backed data store, check for pending background work, prepare a parent directory and start
 * the scan service with URI grants.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.WorkInfo
import androidx.work.WorkerParameters

import com.dalviria.app.CompressForegroundService
import com.dalviria.app.R

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.file.Files
import java.util.LinkedHashMap
import java.util.concurrent.Executor

class ReclaimComponents : NativeFileProvider, ValueSupplier<Any>, DataSerializer, MessageInfoSource, ByteArrayCopier,
    PreferenceSummaryProvider, CallHandler, InstanceProvider, DependencyFactory {
    // Selects which of the shared implementations this instance provides.
    val kind: Byte

    /**
     * Sets kind 24 and keeps nothing from helper.
     */
    constructor(helper: AndroidHelper) {
        kind = 24
    }

    constructor(b: Byte) {
        kind = b
    }

    /**
     * The argument is not stored, so instances built this way have kind 8.
     */
    constructor(i: Int) {
        kind = 8
    }

    /**
     * Returns a new array holding length bytes starting at offset. A negative length fails at
     * ByteArray(length), and System.arraycopy throws IndexOutOfBoundsException when offset +
     * length runs past the end of bytes or offset is negative.
     */
    override fun copyRange(bytes: ByteArray, offset: Int, length: Int): ByteArray {
        val copy = ByteArray(length)
        System.arraycopy(bytes, offset, copy, 0, length)
        return copy
    }

    override fun getLocalFile(): File? {
        return null
    }

    override fun getBackingFile(): File? {
        return null
    }

    /**
     * Kind 9 starts from an empty PreferenceMap built with flag true, and every other kind starts
     * from the shared emptySessionConfigs, whose five fields are null.
     */
    override fun createDefault(): Any? {
        return if (kind.toInt() == 9) PreferenceMap(true) else emptySessionConfigs
    }

    /**
     * Kind 9 turns the preference map into a PreferenceMapProto and writes it through a buffered
     * ProtoOutput. Every other kind writes SessionConfigs as JSON bytes straight to the handle's
     * stream.
     */
    override fun writeTo(o: Any?, n: OutputHandle) {
        when (kind.toInt()) {
            9 -> {
                val prefs = o as PreferenceMap
                val map = prefs.asMap()
                val mapBuilder = PreferenceMapProto.newBuilder()
                val iterator: Iterator<*> = map.entries.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next() as Any
                    val entry = next as Map.Entry<*, *>
                    val encoded: PreferenceValueProto
                    val key = entry.key as PreferenceKey
                    val value = entry.value
                    val name = key.name
                    // Each value is wrapped in a PreferenceValueProto according to its runtime
                    // type. The is-checks run in order, and the first match wins.
                    when (value) {
                        is Boolean -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val bool = value as Boolean
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setBoolean(bool)
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is Float -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val float = value as Float
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setFloat(float.toFloat())
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is Double -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val double = value as Double
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setDouble(double.toDouble())
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is Int -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val int = value as Int
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setInteger(int.toInt())
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is Long -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val long = value as Long
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setLong(long.toLong())
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is String -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val text = value as String
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setString(text)
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is Set<*> -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val setBuilder = StringSetProto.newBuilder()
                            val set = value as Set<*>
                            // The whole set is handed to addAllStrings without converting its
                            // elements.
                            setBuilder.copyOnWrite()
                            (setBuilder.instance as StringSetProto).addAllStrings(set)
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setStringSet(setBuilder.build() as StringSetProto)
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        is ByteArray -> {
                            val valueBuilder = PreferenceValueProto.newBuilder()
                            val bs = value as ByteArray
                            // The bytes are copied into a ByteSequence over the full range from 0
                            // up to size.
                            val sequence = ByteSequence.copyFrom(bs, 0, bs.size)
                            valueBuilder.copyOnWrite()
                            (valueBuilder.instance as PreferenceValueProto).setBytes(sequence)
                            encoded = valueBuilder.build() as PreferenceValueProto
                        }
                        else -> {
                            // A null value also lands here, where value!! throws.
                            error("PreferencesSerializer does not support type: " + value!!.javaClass.name)
                        }
                    }
                    // Entries are keyed by key.name, so when two keys share a name, only the later
                    // one's value is kept.
                    mapBuilder.copyOnWrite()
                    (mapBuilder.instance as PreferenceMapProto).mutableEntries()[name] = encoded
                }
                val message = mapBuilder.build() as PreferenceMapProto
                val size = message.serializedSize(null)
                val logger = ProtoOutput.logger
                // The buffer is the message size capped at 4096: a 10000-byte message gets 4096,
                // and a 100-byte message gets exactly 100.
                val bufferSize = if (size > 4096) 4096 else size
                val output = ProtoOutput(n, bufferSize)
                message.writeTo(output)
                // Flushes only when bytes are still buffered, so no flush call is made when
                // nothing remains.
                if (output.position > 0) {
                    output.flush()
                }
            }
            else -> {
                val configs = o as SessionConfigs
                // Encodes with the standard JSON codec and then turns the text into bytes with
                // CharsetHolder.charset, the same charset readFrom decodes with.
                val bytes = JsonCodec.standard.encode(SessionConfigs.serializer(), configs)
                    .toByteArray(CharsetHolder.charset)
                n.stream.write(bytes)
            }
        }
    }

    /**
     * Accepts WrapperSource itself and any subclass of it.
     */
    override fun supportsType(c: Class<*>): Boolean {
        return WrapperSource::class.java.isAssignableFrom(c)
    }

    /**
     * Kind 9 parses a PreferenceMapProto and rebuilds a PreferenceMap from it. Every other kind
     * reads the whole stream as JSON SessionConfigs. Parse failures in either branch become
     * DataCorruptedException.
     */
    override fun readFrom(stream: FileInputStream): Any? {
        when (kind.toInt()) {
            9 -> {
                val proto = try {
                    PreferenceMapProto.parseFrom(stream)
                } catch (v: InvalidProtoException) {
                    throw DataCorruptedException("Unable to parse preferences proto.", v)
                }
                val pairs = arrayOf<KeyValuePair>()
                val prefs = PreferenceMap(false)
                val pairsCopy = pairs.copyOf(0)
                prefs.checkWritable()
                if (pairsCopy.size > 0) {
                    val first = pairsCopy[0]
                    throw null as Throwable
                }
                // Each stored key name becomes a PreferenceKey again, and its value is read
                // through the getter that matches the mapped value case.
                val map = proto.entries()
                for (entry in map.entries) {
                    val key = entry.key as String
                    val value = entry.value as PreferenceValueProto
                    val valueCase = value.getValueCase()
                    // A value case of 0 maps to -1 and is reported as corrupt. Any other case is
                    // looked up in ValueCaseMapping.ordinals at the case minus one.
                    when (if (valueCase == 0) -1 else ValueCaseMapping.ordinals[valueCase - 1]) {
                        -1 -> throw DataCorruptedException("Value case is null.", null)
                        1 -> prefs.set(PreferenceKey(key), value.getBoolean())
                        2 -> prefs.set(PreferenceKey(key), value.getFloat())
                        3 -> prefs.set(PreferenceKey(key), value.getDouble())
                        4 -> prefs.set(PreferenceKey(key), value.getInteger())
                        5 -> prefs.set(PreferenceKey(key), value.getLong())
                        6 -> prefs.set(PreferenceKey(key), value.getString())
                        7 -> prefs.set(PreferenceKey(key), value.getStringSet().getStringsList().toSet())
                        8 -> {
                            val prefKey = PreferenceKey(key)
                            val sequence = value.getBytes()
                            val size = sequence.size()
                            // An empty byte value reuses ProtoInternal.emptyBytes instead of
                            // allocating. Otherwise the size bytes are copied into a new array.
                            val b = if (size == 0) ProtoInternal.emptyBytes else ByteArray(size).also {
                                sequence.copyInto(size, it)
                            }
                            prefs.set(prefKey, b)
                            continue
                        }
                        9 -> throw DataCorruptedException("Value not set.", null)
                        else -> throw AbortException(5)
                    }
                }
                // The result is a new PreferenceMap over a LinkedHashMap copy of the entries,
                // built with flag true.
                val entries = prefs.asMap()
                return PreferenceMap(LinkedHashMap(entries), true)
            }
            else -> {
                // Any exception from reading or decoding, not only a JSON error, is wrapped as
                // DataCorruptedException with its cause.
                try {
                    val codec = JsonCodec.standard
                    val bs = stream.readBytes()
                    val str = String(bs, CharsetHolder.charset)
                    codec.module
                    return codec.decode(SessionConfigs.serializer(), str) as SessionConfigs
                } catch (e: Exception) {
                    throw DataCorruptedException("Cannot parse session configs", e)
                }
            }
        }
    }

    override fun get(): Any {
        return ProvidedValue.instance
    }

    /**
     * Shows the not_set string when the text is null or empty, and the text itself otherwise. The
     * cast fails for any other preference type.
     */
    override fun getSummary(preference: Preference): CharSequence? {
        val preference = preference as EditTextPreference
        return if (
        TextUtils.isEmpty(preference.text)
        ) preference.context.getString(R.string.not_set) else preference.text
    }

    override fun getConfigFile(): File? {
        return null
    }

    override fun getExtensions(): ExtensionData? {
        return null
    }

    /**
     * Kind 4 resolves the Executor bound under PrimaryExecutorQualifier, and all other kinds use
     * AlternateExecutorQualifier. Either executor is wrapped by ExecutorDispatchers.fromExecutor.
     */
    override fun provideExecutor(container: DependencyContainer): Any? {
        return when (kind.toInt()) {
            4 -> ExecutorDispatchers.fromExecutor(
                (container.resolve(
                    QualifiedKey(
                        PrimaryExecutorQualifier::class.java,
                        Executor::class.java
                    ),
                ) as Executor)
            )

            else -> ExecutorDispatchers.fromExecutor(
                (container.resolve(QualifiedKey(AlternateExecutorQualifier::class.java, Executor::class.java)) as Executor)
            )
        }
    }

    override fun getCacheFile(): File? {
        return null
    }

    override fun handleMessage(call: DataHolder, reply: CallResult) {}

    override fun getTempFile(): File? {
        return null
    }

    /**
     * Schema info for a WrapperSource subclass comes from its default instance, and any failure is
     * rethrown with the class name. Other classes are rejected with IllegalArgumentException.
     */
    override fun getMessageInfo(c: Class<*>): MessageSchemaInfo? {
        if (WrapperSource::class.java.isAssignableFrom(c)) {
            try {
                return WrapperSource.defaultInstanceOf(
                    c.asSubclass<WrapperSource>(WrapperSource::class.java),
                ).dynamicMethod(3) as MessageSchemaInfo
            } catch (e: Exception) {
                throw RuntimeException("Unable to get message info for " + c.name, e)
            }
        }
        throw IllegalArgumentException("Unsupported message type: " + c.name)
    }

    override fun getBackupFile(): File? {
        return null
    }

    /**
     * The named class must extend ListenableWorker and have a (Context, WorkerParameters)
     * constructor. Lookup and construction errors are rethrown unchanged. A worker that has
     * already been used is rejected, because every call must return a new instance.
     */
    fun createWorker(context: Context, className: String, parameters: WorkerParameters): ListenableWorker? {
        val workerClass: Class<out ListenableWorker?>
        try {
            val `class` = Class.forName(className)
            workerClass = `class`.asSubclass(ListenableWorker::class.java)
        } catch (e: Throwable) {
            val factory = getInstance()
            val level = Logger.get()
            throw e
        }
        val worker: ListenableWorker
        try {
            worker = workerClass.getDeclaredConstructor(
                Context::class.java,
                WorkerParameters::class.java,
            ).newInstance(context, parameters) as ListenableWorker
        } catch (e: Throwable) {
            val factory = getInstance()
            val level = Logger.get()
            throw e
        }
        if (worker.isUsed) {
            val str =
                "WorkerFactory (" + javaClass.name + ") returned an instance of a ListenableWorker (" + className + ") which has already been invoked. createWorker() must always return a new instance of a ListenableWorker."
            throw IllegalStateException(str)
        } else {
            return worker
        }
    }

    companion object {
        /**
         * Set lazily by getInstance while it holds lock.
         */
        @Volatile
        @JvmField var instance: ReclaimComponents? = null
        var fallbackInstance: ReclaimComponents? = null
        /**
         * Set lazily by getDefaultInstance, which is synchronized on the companion.
         */
        var sharedInstance: ReclaimComponents? = null

        @Volatile var timestamp: Long = 0
        /**
         * When true, hasActiveWork returns true without reading preferences or querying work.
         */
        var workCheckCached: Boolean = false
        /**
         * Prebuilt shared instances, one for each kind byte. The methods that branch on kind act
         * on these values.
         */
        val firstType = ReclaimComponents(1.toByte())
        val secondType = ReclaimComponents(2.toByte())
        val thirdType = ReclaimComponents(3.toByte())
        val fourthType = ReclaimComponents(4.toByte())
        val fifthType = ReclaimComponents(5.toByte())
        val seventhType = ReclaimComponents(7.toByte())
        /**
         * Guards the lazy creation of instance in getInstance.
         */
        val lock = Any()
        val ninthType = ReclaimComponents(9.toByte())
        val tenthType = ReclaimComponents(10.toByte())
        /**
         * Default SessionConfigs with all five fields null, returned by createDefault for every
         * kind except 9.
         */
        val emptySessionConfigs = SessionConfigs(
            null,
            null,
            null,
            null,
            null
        )
        @JvmField val uninitializedMarker = ReclaimComponents(11.toByte())
        val twelfthType = ReclaimComponents(12.toByte())

        /**
         * Builds a FileDataStore around a FileStore with one MigrationTask over an empty list. If
         * the datastore_shared_counter native library loads, the store gets a ScopedLambda
         * coordinator built from the context. If loading throws UnsatisfiedLinkError or
         * SecurityException, it uses LocalCoordinators.single instead. Other errors from loading
         * propagate.
         */
        fun createDataStore(xp: DataSerializer, m: CorruptionPolicy, context: TaskContext, y: () -> Any?): FileDataStore {
            val r = emptyList<Any?>()
            try {
                System.loadLibrary("datastore_shared_counter")
            } catch (e: UnsatisfiedLinkError) {
                val store = FileStore(
                    xp, LocalCoordinators.single
                    , y
                )
                val list = listOf(
                    MigrationTask(
                        r, null, 7.toByte()
                    )
                )
                return FileDataStore(store, list, m, context)
            } catch (e: SecurityException) {
                val store = FileStore(
                    xp, LocalCoordinators.single
                    , y
                )
                val list = listOf(
                    MigrationTask(
                        r, null, 7.toByte()
                    )
                )
                return FileDataStore(store, list, m, context)
            }
            return FileDataStore(
                FileStore(
                        xp, ScopedLambda(context, 3.toByte())
                        , y
                    ), listOf(
                    MigrationTask(
                        r, null, 7.toByte()
                    )
                ), m, context
            )
        }

        /**
         * Creates the instance once under lock and returns the same object on every later call. It
         * uses the Int constructor, so its kind is 8.
         */
        fun getInstance(): ReclaimComponents {
            return synchronized(lock) {
                if (instance == null) {
                    instance = ReclaimComponents(3)
                }
                instance!!
            }
        }

        @Synchronized
        fun getDefaultInstance(): ReclaimComponents {
            var s = sharedInstance
            if (s == null) {
                s = ReclaimComponents(0.toByte())
                sharedInstance = s
            }
            return s
        }

        /**
         * Returns true at once when the cached flag is set or the reclaim_prefs preference
         * _worker_running is true. Otherwise it blocks on the scheduler's work list and returns
         * true if any item is RUNNING or ENQUEUED. A failure while fetching, or an empty list,
         * gives false.
         */
        fun hasActiveWork(context: Context): Boolean {
            if (workCheckCached || context.getSharedPreferences(
                    "reclaim_prefs",
                    Context.MODE_PRIVATE
                )
                    .getBoolean("_worker_running", false)
            ) {
                return true
            }
            // Any Throwable, including an interruption while blocking on the future, is captured
            // as a Failure and treated like no work.
            val o = try {
                val scheduler = WorkScheduler.from(context)
                scheduler.workInfos().future.get() as List<*>
            } catch (e: Throwable) {
                Failure(e)
            }
            val entries = if (o is Failure) null else o as List<*>?
            return entries?.any { item ->
                val state = (item as WorkInfo).state
                state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED
            }
                ?: false
        }

        fun ensureParentDirectory(file: File) {
            val parent = file.parentFile ?: return
            // A non-directory file in the parent's place is deleted only when it has the one name
            // checked here, and a failed delete throws IOException.
            if (parent.exists() && !parent.isDirectory && parent.name == "firebaseSessions" && !parent.delete()
            ) {
                throw IOException("Failed to delete conflicting file: $parent")
            }
            // Returns early for an existing directory. After a conflicting file is deleted,
            // isDirectory is false and creation follows.
            if (parent.isDirectory) {
                return
            }
            try {
                // createDirectories also builds missing ancestors. If a non-directory file still
                // holds the path, it throws, and the error is wrapped as IOException.
                Files.createDirectories(parent.toPath())
            } catch (e: Exception) {
                throw IOException("Failed to create directory: $parent", e)
            }
        }

        /**
         * Sends the URIs to CompressForegroundService in batches, each in a separate grants_only
         * intent carrying read and write grants. It then starts the service once more with the
         * manual_scan flag and the scan_folders array. This main intent is always sent last, after
         * every grant batch.
         */
        fun startScanService(
            context: Context,
            manualScan: Boolean,
            list: List<Uri>,
            set: Set<String>
        ) {
            val core = Intent(context, CompressForegroundService::class.java)
                .putExtra("manual_scan", manualScan)
                .putExtra("scan_folders", set.toTypedArray())
            // last is the start index of the final batch: 250 URIs give batches at 0, 100 and 200,
            // so last is 200. An empty list gives -1 and skips the loop.
            val last = IntProgression.fromClosedRange(
                0,
                list.size - 1,
                100
            ).last
            // URI read and write grants are handed to the service in batches of 100.
            if (last >= 0) {
                var i = 0
                while (true) {
                    val min = kotlin.math.min(i + 100, list.size)
                    // The first URI creates the ClipData, and the rest of the batch, up to index
                    // min minus one, is added as items. With 250 URIs, the final batch covers
                    // indexes 200 through 249.
                    val newRawUri = ClipData.newRawUri(
                        "Reclaim media", list[i]
                    )
                    for (j in (i + 1) until min) {
                        newRawUri.addItem(ClipData.Item(list[j]))
                    }
                    val grantIntent = Intent(
                        context,
                        CompressForegroundService::class.java
                    ).putExtra(
                        "grants_only",
                        true
                    ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    grantIntent.setClipData(newRawUri)
                    context.startForegroundService(grantIntent)
                    // Stopping at last ends the loop right after the final batch, which may hold
                    // fewer than 100 URIs.
                    if (i == last) {
                        break
                    } else {
                        i += 100
                    }
                }
            }
            context.startForegroundService(
                core
            )
        }

        /**
         * Reads defaults from the bit mask i: bit 2 clear means a manual scan, and bit 8 set means
         * no folders. With i = 8, manualScan is true and folders is empty. With i = 0, set must be
         * non-null or set!! throws. No URIs are ever passed.
         */
        fun startScanServiceDefaults(context: Context, set: Set<String>?, i: Int) {
            val manualScan = (i and 2) == 0
            val folders: Set<String> = if ((i and 8) != 0) emptySet() else set!!
            startScanService(context, manualScan, emptyList(), folders)
        }

        /**
         * Prefixes WM- and keeps at most the first 20 characters, so the tag is at most 23
         * characters long: LongWorkerClassNameHere becomes WM-LongWorkerClassNameH.
         */
        fun makeLogTag(s: String): String {
            val length = s.length
            val stringBuilder = StringBuilder(23)
            stringBuilder.append("WM-")
            if (length >= 20) {
                stringBuilder.append(s.substring(0, 20))
            } else {
                stringBuilder.append(s)
            }
            return stringBuilder.toString()
        }

    }
}
