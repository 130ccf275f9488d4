/*
 * Gathers unrelated Android helpers behind one class whose `kind` byte picks what the shared
 * interface methods return. The JSON codec turns method calls and success or error envelopes into
 * text buffers through TextCodec, and turns them back, throwing PlatformCallException for error
 * envelopes. Compressed-asset sizes go into a SQLite database whose helper is created lazily and
 * kept in the companion's volatile field. Process lookups go through ActivityManager.
 * Native-library lookups scan the base and split APKs listed by getApkPaths. Protobuf unknown
 * fields are parsed recursively into UnknownFields.
 */
package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Process
import com.google.firebase.components.ComponentRegistrar
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.regex.Pattern
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** Collection of Android helpers; [kind] selects the behaviour of the shared members. */
class AndroidHelper(@JvmField val kind: Byte) : ByteArrayCopier, ComponentCreator<Any>, CallCodec, CallHandler,
    MessageHandler, ResultContinuation<Void, Boolean>, ValueSupplier<Any>, SettingsTransform, ValueProvider,
    ValueResolver {

    /**
     * Only kind 25 does extra work here: it registers a DeferredComponentHandler for this instance
     * as the reclaim handler of a PendingResult on the "flutter/deferredcomponent" channel. Every
     * other kind is just the primary constructor.
     */
    constructor(messageBus: MessageBus, kind: Byte) : this(kind) {
        when (kind.toInt()) {
            25 -> {
                val handler = DeferredComponentHandler(this)
                PendingResult(messageBus, "flutter/deferredcomponent", 1).setReclaimHandler(handler)
                Injector.instance()
                HashMap<Any, Any>()
            }
            else -> {}
        }
    }

    /**
     * The companion field is read once without a lock and checked again inside synchronized(this).
     * The first call creates the helper for "reclaim_stats.db", version 1, and later calls reuse
     * it. The application context is passed so the statically held helper does not keep the
     * caller's context alive. requireNonNull throws if that context is null.
     */
    fun getReclaimDatabase(context: Context): SQLiteDatabase {
        val appCtx = context.applicationContext
        var db = reclaimDatabase
        if (db == null) {
            synchronized(this) {
                // Read again under the lock because another thread holding the same lock may have
                // stored a helper between the first check and entering the block.
                db = reclaimDatabase
                if (db == null) {
                    db = ReclaimStatsOpenHelper(
                        Objects.requireNonNull(appCtx),
                        "reclaim_stats.db", null, 1
                    )
                    reclaimDatabase = db
                }
            }
        }
        // Every call asks the shared helper for its writable database, so callers never hold a
        // database reference of their own.
        return db!!.writableDatabase
    }

    /**
     * Metadata per compressed WebP asset.
     */
    fun recordCompressedAsset(
        context: Context,
        originalUri: String,
        newUri: String?,
        relativePath: String?,
        originalMime: String?,
        bytesBefore: Long,
        bytesAfter: Long,
    ) {
        // One row per call, with compressed_at taken from the wall clock in milliseconds. Null
        // URIs, paths or MIME types are stored as SQL NULL. Under CONFLICT_REPLACE, a row that
        // breaks a unique or primary-key constraint of the table replaces the existing row instead
        // of failing.
        synchronized(this) {
            val cv = ContentValues()
            cv.put("original_uri", originalUri)
            cv.put("new_uri", newUri)
            cv.put("relative_path", relativePath)
            cv.put("original_mime", originalMime)
            cv.put("bytes_before", bytesBefore)
            cv.put("bytes_after", bytesAfter)
            cv.put("compressed_at", System.currentTimeMillis())
            // The database comes from RECLAIM_STATS, so helper creation locks on that shared
            // instance whichever instance records the row.
            RECLAIM_STATS.getReclaimDatabase(context).insertWithOnConflict(
                "compressed_assets", null, cv,
                SQLiteDatabase.CONFLICT_REPLACE
            )
        }
    }

    /**
     * For kind 28, each call builds a new single-thread executor, and so a new worker thread,
     * wrapped in ExecutorWrapper. Every other kind gets the shared NoOpValue.INSTANCE.
     */
    override fun get(): Any = when (kind.toInt()) {
        28 -> ExecutorWrapper(Executors.newSingleThreadExecutor(), 1)
        else -> NoOpValue.INSTANCE
    }

    /**
     * The incoming result is ignored; the returned task is already completed with true.
     */
    override fun acknowledge(result: Void?): TaskHandle<Boolean> {
        return TaskResults.forValue(true)
    }

    /**
     * Kind 5 wraps the executor bound under BackgroundQualifier; every other kind wraps the
     * BlockingQualifier one. The cast throws ClassCastException if the container returns something
     * that is not an Executor.
     */
    override fun createExecutor(container: DependencyContainer): Any {
        when (kind.toInt()) {
            5 -> {
                return ExecutorDispatchers.fromExecutor(
                    container.get(QualifiedKey(BackgroundQualifier::class.java, Executor::class.java)) as Executor
                )
            }
            else -> {}
        }
        return ExecutorDispatchers.fromExecutor(
            container.get(QualifiedKey(BlockingQualifier::class.java, Executor::class.java)) as Executor
        )
    }

    /**
     * The buffer is decoded as text and the string is discarded; reply is not called here.
     */
    override fun consumeBuffer(buffer: ByteBuffer?, reply: ReplyCallback) {
        TextCodec.decode(buffer)
    }

    /**
     * Every call, whatever its method or arguments, is answered with a null success value.
     */
    override fun respondEmpty(call: ValuePair, result: CallResult) {
        result.success(null)
    }

    /**
     * The JSON content does not affect the result; it is always the one-hour default from
     * createRetryPolicy.
     */
    override fun createPolicyFromConfig(timeProvider: TimeProvider, json: JSONObject): CrashSettings {
        return createRetryPolicy(timeProvider)
    }

    /** Copies [size] bytes of [bs] starting at [from]. */
    override fun copyRange(bs: ByteArray, from: Int, size: Int): ByteArray {
        // The end index is from + size, so from 2 and size 3 copy indices 2, 3 and 4.
        // Arrays.copyOfRange pads with zeros past the end of bs, throws if from is negative or
        // beyond the array, and throws if size is negative.
        return Arrays.copyOfRange(bs, from, from + size)
    }

    /**
     * A success envelope is a one-element array, so a result of 5 becomes the text "[5]". If
     * toJsonValue hands back a String, it is JSON-quoted before encoding.
     */
    override fun encodeSuccess(result: Any?): ByteBuffer? {
        val array = JSONArray().put(MiscUtils.toJsonValue(result))
        if (array == null) {
            return null
        }
        val wrapped = MiscUtils.toJsonValue(array)
        if (wrapped is String) {
            return TextCodec.encode(JSONObject.quote(wrapped))
        }
        return TextCodec.encode(wrapped.toString())
    }

    /**
     * Builds the four-element form ["error", message, null, stacktrace]: the code is always
     * "error" and the details slot is always JSON null.
     */
    override fun encodeErrorWithStacktrace(message: String?, stacktrace: String?): ByteBuffer? {
        val array = JSONArray().put("error").put(MiscUtils.toJsonValue(message)).put(JSONObject.NULL)
            .put(MiscUtils.toJsonValue(stacktrace))
        if (array == null) {
            return null
        }
        val wrapped = MiscUtils.toJsonValue(array)
        if (wrapped is String) {
            return TextCodec.encode(JSONObject.quote(wrapped))
        }
        return TextCodec.encode(wrapped.toString())
    }

    /**
     * Builds the three-element error form [code, message, details]. Note that details is the first
     * parameter but the last element.
     */
    override fun encodeError(details: Any?, code: String?, message: String?): ByteBuffer? {
        val array = JSONArray().put(code).put(MiscUtils.toJsonValue(message)).put(MiscUtils.toJsonValue(details))
        if (array == null) {
            return null
        }
        val wrapped = MiscUtils.toJsonValue(array)
        if (wrapped is String) {
            return TextCodec.encode(JSONObject.quote(wrapped))
        }
        return TextCodec.encode(wrapped.toString())
    }

    /**
     * The call becomes {"method": name, "args": value}. A non-String call.first throws
     * ClassCastException. JSONException is rethrown as IllegalArgumentException so callers handle
     * one exception type.
     */
    override fun encodeCall(call: ValuePair): ByteBuffer? {
        try {
            val json = JSONObject()
            json.put("method", call.first as String)
            json.put("args", MiscUtils.toJsonValue(call.second))
            val wrapped = MiscUtils.toJsonValue(json)
            if (wrapped is String) {
                return TextCodec.encode(JSONObject.quote(wrapped))
            }
            return TextCodec.encode(wrapped.toString())
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * A null buffer leaves json null and ends in "Invalid method call: null". Any characters left
     * after the first value are rejected. A missing "method" key makes get throw JSONException,
     * reported as "Invalid JSON". Missing args give null from opt, and JSON null args also become
     * Kotlin null. A non-String method ends in "Invalid method call".
     */
    override fun decodeCall(buffer: ByteBuffer?): ValuePair {
        try {
            val json: Any? = if (buffer == null) {
                null
            } else {
                val tokener = JSONTokener(TextCodec.decode(buffer))
                val value = tokener.nextValue()
                if (tokener.more()) {
                    throw IllegalArgumentException("Invalid JSON")
                }
                value
            }
            if (json is JSONObject) {
                val method = json.get("method")
                val argsValue = json.opt("args")
                val args = if (argsValue !== JSONObject.NULL) argsValue else null
                if (method is String) {
                    return ValuePair(method, args, 25.toByte(), false)
                }
            }
            throw IllegalArgumentException("Invalid method call: $json")
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * Only a success envelope returns normally. A one-element array yields its value, with JSON
     * null mapped to null. A three-element array with a String code and a null or String message
     * is thrown as PlatformCallException; for example, ["E1", null, {"a":1}] throws with code E1,
     * no message and the object as details. Any other shape is an invalid envelope.
     */
    override fun decodeEnvelope(buffer: ByteBuffer): Any? {
        try {
            val tokener = JSONTokener(TextCodec.decode(buffer))
            val json = tokener.nextValue()
            if (tokener.more()) {
                throw IllegalArgumentException("Invalid JSON")
            }
            if (json is JSONArray) {
                if (json.length() == 1) {
                    val value = json.opt(0)
                    if (value === JSONObject.NULL) {
                        return null
                    }
                    return value
                }
                if (json.length() == 3) {
                    val code = json.get(0)
                    var message: Any? = json.opt(1)
                    if (message === JSONObject.NULL) {
                        message = null
                    }
                    val detailsValue = json.opt(2)
                    val details = if (detailsValue !== JSONObject.NULL) detailsValue else null
                    if (code is String && (message == null || message is String)) {
                        throw PlatformCallException(details, code, message as String?)
                    }
                }
            }
            throw IllegalArgumentException("Invalid envelope: $json")
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * Returns the details of the running process, falling back to its own name and pid
     * when it is not among the processes reported for this uid.
     */
    fun getCurrentProcessInfo(context: Context): ProcessInfo {
        // The !! throws if getSameUidProcesses returns null, which happens when any same-uid
        // process has no name. The fallback builds an entry from this process's own name and pid;
        // on SDK 34 and later the name comes from Process.myProcessName, otherwise from
        // Application.getProcessName with "" for null.
        val currentPid = Process.myPid()
        val processes = getSameUidProcesses(context)!!
        val app = processes.firstOrNull { (it as ProcessInfoImpl).pid == currentPid }
        if (app == null) {
            val processName: String = if (Build.VERSION.SDK_INT > 33) {
                Process.myProcessName()
            } else {
                Application.getProcessName() ?: ""
            }
            val builder = ProcessInfoBuilder()
            builder.processName = processName
            builder.pid = currentPid
            // Bit 1 marks the name and pid as set; bits 2 and 4 below mark importance and
            // defaultProcess. The fallback therefore reports all three as set, with importance 0
            // and defaultProcess false.
            builder.setMask = (builder.setMask.toInt() or 1).toByte()
            builder.importance = 0
            builder.defaultProcess = false
            builder.setMask = (builder.setMask.toInt() or 2 or 4).toByte()
            return builder.build()
        }
        return app
    }

    /** Wraps every named component so that its factory is created through [NamedComponentFactory]. */
    fun wrapComponents(registrar: ComponentRegistrar): List<ComponentSpec<*>> {
        // Order is kept. Components without a name are added unchanged. A named component is
        // copied with the same name, types, dependencies, instantiation and events. Only its
        // factory is replaced by a NamedComponentFactory over the original, and setComponent is
        // converted to 1 or 0.
        val list = ArrayList<ComponentSpec<*>>()
        for (component in registrar.components) {
            var wrapped: ComponentSpec<*> = component
            val name = component.name
            if (name != null) {
                val factory = NamedComponentFactory(name, component, 0)
                wrapped = ComponentSpec<Any?>(
                    name, component.providedTypes, component.dependencies, component.instantiation,
                    if (component.setComponent) 1 else 0, factory, component.publishedEvents
                )
            }
            list.add(wrapped)
        }
        return list
    }

    companion object {
        /**
         * Volatile so a helper written under the lock is seen by the unlocked first read in
         * getReclaimDatabase on other threads.
         */
        @JvmField
        @Volatile
        var reclaimDatabase: ReclaimStatsOpenHelper? = null

        /**
         * Shared instances for kinds 1 to 12. RECLAIM_STATS, kind 11, is the instance whose lock
         * guards database creation.
         */
        @JvmField val KIND_1 = AndroidHelper(1)
        @JvmField val KIND_2 = AndroidHelper(2)
        @JvmField val KIND_3 = AndroidHelper(3)
        @JvmField val KIND_4 = AndroidHelper(4)
        @JvmField val KIND_5 = AndroidHelper(5)
        @JvmField val KIND_6 = AndroidHelper(6)
        @JvmField val KIND_7 = AndroidHelper(7)
        @JvmField val KIND_8 = AndroidHelper(8)
        @JvmField val KIND_9 = AndroidHelper(9)
        @JvmField val KIND_10 = AndroidHelper(10)
        @JvmField val RECLAIM_STATS = AndroidHelper(11)
        @JvmField val KIND_12 = AndroidHelper(12)

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        /** Default settings that expire one hour from now. */
        @JvmStatic
        fun createRetryPolicy(timeProvider: TimeProvider): CrashSettings {
            // Expiry is the wall clock plus 3,600,000 ms, so a call at 1,000,000 ms gives
            // 4,600,000. The other arguments are fixed constants, so every call yields the same
            // limits and flags.
            val sessionLimits = SessionLimits(8)
            val featureFlags = FeatureFlags(true, false, false)
            val expiresAt = System.currentTimeMillis() + 3600000L
            return CrashSettings(expiresAt, sessionLimits, featureFlags, 10.0, 1.2, 60)
        }

        /**
         * Looks for `lib/<abi>/<libName>` in each installed APK and returns the opened zip file
         * together with the matching entry, or null when no APK contains it.
         */
        @JvmStatic
        fun findLibraryInApks(
            context: Context,
            supportedAbis: Array<String>,
            libName: String,
            log: SplitLogger
        ): ValuePair? {
            // APKs are tried in getApkPaths order, base first. Within an APK, the first ABI in
            // supportedAbis with an entry wins. For example, abi "arm64-v8a" and "libfoo.so" look
            // for "lib/arm64-v8a/libfoo.so".
            for (apk in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                // Opening is tried up to five times. A success breaks out of the loop; after five
                // IOExceptions zipFile stays null and the APK is skipped.
                for (attempt in 0..4) {
                    try {
                        zipFile = ZipFile(File(apk), ZipFile.OPEN_READ)
                    } catch (ex: IOException) {
                        continue
                    }
                    break
                }
                if (zipFile != null) {
                    for (attempt in 0..4) {
                        for (abi in supportedAbis) {
                            val libAbiPath = ("lib" + File.separatorChar + abi
                                    + File.separatorChar + libName)
                            log.debug("Looking for %s in APK %s...", libAbiPath, apk)
                            val libEntry = zipFile.getEntry(libAbiPath)
                            if (libEntry != null) {
                                // The ZipFile is returned open in first, with the entry in second;
                                // the caller is responsible for closing it.
                                val found = ValuePair(3.toByte())
                                found.first = zipFile
                                found.second = libEntry
                                return found
                            }
                        }
                    }
                    // Reached only when no ABI matched, so the file is closed before moving to the
                    // next APK.
                    try {
                        zipFile.close()
                    } catch (ignored: IOException) {
                    }
                }
            }
            return null
        }

        /**
         * Returns the running processes that share this application's uid.
         */
        @JvmStatic
        fun getSameUidProcesses(context: Context): ArrayList<ProcessInfo>? {
            // "activity" is the activity service name. A missing manager or a null process list
            // gives an empty result. A single unnamed process makes the whole call report and
            // return null. defaultProcess is true only when the name equals the application's own
            // process name; for example, "app:remote" is false when the app's process is "app".
            val uid = context.applicationInfo.uid
            val appProcessName = context.applicationInfo.processName
            val activityManager = context.getSystemService("activity") as? ActivityManager
            val runningAppProcesses = activityManager?.runningAppProcesses ?: emptyList()
            val sameUid = runningAppProcesses.filterNotNull().filter { it.uid == uid }
            val processesList = ArrayList<ProcessInfo>(sameUid.size)
            for (info in sameUid) {
                val builder = ProcessInfoBuilder()
                val processName = info.processName
                if (processName == null) {
                    NullReporter.report("Null processName")
                    return null
                }
                builder.processName = processName
                builder.pid = info.pid
                // Each bit of setMask marks a field that has been set.
                builder.setMask = (builder.setMask.toInt() or 1).toByte()
                builder.importance = info.importance
                builder.setMask = (builder.setMask.toInt() or 2).toByte()
                builder.defaultProcess = processName == appProcessName
                builder.setMask = (builder.setMask.toInt() or 4).toByte()
                processesList.add(builder.build())
            }
            return processesList
        }

        /**
         * Returns the paths of the installed APKs: the base APK first, followed by the split APKs.
         */
        @JvmStatic
        fun getApkPaths(context: Context): Array<String?> {
            // With no splits the result has a single element. With n splits it has n + 1:
            // sourceDir first, then the split paths in their stored order.
            val applicationInfo: ApplicationInfo = context.applicationInfo
            val splitPaths: Array<String>? = applicationInfo.splitSourceDirs
            if (splitPaths == null || splitPaths.isEmpty()) {
                return arrayOf(applicationInfo.sourceDir)
            }
            val allPaths = arrayOfNulls<String>(splitPaths.size + 1)
            allPaths[0] = applicationInfo.sourceDir
            System.arraycopy(splitPaths, 0, allPaths, 1, splitPaths.size)
            return allPaths
        }

        /**
         * Returns the ABI folder names under `lib/` in the installed APKs whose entries match
         * the given library name.
         *
         * @param nameRegex regular expression to match the filenames with
         */
        @JvmStatic
        fun listNativeAbis(context: Context, nameRegex: String): Array<String> {
            // Group 1 of the pattern captures the folder name between "lib" and the next
            // separator. Because matches() must cover the whole entry name, nameRegex has to match
            // the complete file name: "lib/x86_64/libfoo.so" with nameRegex libfoo\.so adds
            // "x86_64". The set drops duplicates across APKs, and its order is unspecified. APKs
            // that fail to open are skipped without retrying.
            val abiSlotIdx = 1
            // The separator inside the character class is escaped with a backslash, so the group
            // cannot span more than one folder.
            val namePattern =
                Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + nameRegex)
            val abis = HashSet<String>()
            for (apk in getApkPaths(context)) {
                val zipFile: ZipFile
                try {
                    zipFile = ZipFile(File(apk), ZipFile.OPEN_READ)
                } catch (ex: IOException) {
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = namePattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        abis.add(matcher.group(abiSlotIdx))
                    }
                }
                try {
                    zipFile.close()
                } catch (ignored: IOException) {
                }
            }
            return abis.toTypedArray()
        }

        /**
         * Returns the message's unknown fields, replacing the shared empty instance with a
         * fresh mutable one first.
         */
        @JvmStatic
        fun mutableUnknownFields(message: Any?): UnknownFields? {
            // A message whose fields are still the EMPTY instance gets its own fresh instance, so
            // later stores go to this message alone. A message that is not a LiteMessage makes the
            // cast throw.
            val generatedMessageLite = message as LiteMessage<*, *>
            var unknownFields = generatedMessageLite.unknownFields
            if (unknownFields === UnknownFields.EMPTY) {
                unknownFields = UnknownFields.create()
                generatedMessageLite.unknownFields = unknownFields
            }
            return unknownFields
        }

        /**
         * Reads the field at the reader's current tag and stores it into `target`.
         *
         * @param depth current group nesting level
         * @return `true` if a field was stored; `false` on an end-group tag or an error
         */
        @JvmStatic
        @Throws(IOException::class)
        fun parseUnknownField(depth: Int, reader: FieldReader, target: Any?): Boolean {
            // Tag 26, for example, is field 3 (26 >>> 3) with wire type 2 (26 and 7). Each stored
            // key rebuilds the tag as fieldNumber << 3 combined with the wire type.
            val input = reader.input as CodedInput
            val tag = reader.tag
            // The low three bits of a tag hold the wire type, the rest the field number.
            val fieldNumber = tag ushr 3
            when (tag and 7) {
                0 -> {
                    // The wire type is checked before reading, so a mismatch is reported by the
                    // reader instead of misreading input.
                    reader.requireWireType(0)
                    val value = input.readInt64()
                    (target as UnknownFields).store(fieldNumber shl 3, value)
                    return true
                }

                1 -> {
                    reader.requireWireType(1)
                    val value = input.readFixed64()
                    (target as UnknownFields).store((fieldNumber shl 3) or 1, value)
                    return true
                }

                2 -> {
                    // The reader reads the length-delimited payload as one bytes value.
                    val bytes = reader.readBytes()
                    (target as UnknownFields).store((fieldNumber shl 3) or 2, bytes)
                    return true
                }

                // Nested fields are parsed into subFields until nextFieldNumber reports
                // Int.MAX_VALUE or a nested call returns false, as it does on an end-group tag.
                // The reader's tag must then be the end tag for this same field: for field 3, the
                // start tag is 27 and the expected end tag is 28. The group is opened only while
                // depth + 1 stays below 100.
                3 -> {
                    val subFields = UnknownFields.create()
                    val groupTag = fieldNumber shl 3
                    val nextDepth = depth + 1
                    if (nextDepth < 100) {
                        while (reader.nextFieldNumber() != Int.MAX_VALUE && parseUnknownField(nextDepth, reader, subFields)) {
                        }
                        if ((groupTag or 4) == reader.tag) {
                            // The nested set is made immutable before it is stored in the parent.
                            if (subFields.mutable) {
                                subFields.mutable = false
                            }
                            (target as UnknownFields).store(groupTag or 3, subFields)
                            return true
                        }
                        ProtocolErrors.parseFailure("Protocol message end-group tag did not match expected tag.")
                        return false
                    }
                    ProtocolErrors.parseFailure("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
                    return false
                }

                // Returning false at depth above 0 stops the enclosing group's loop, which then
                // checks the tag. At depth 0 there is no open group, so it is a parse failure.
                4 -> {
                    // Just met a group end tag.
                    if (depth != 0) {
                        return false
                    }
                    ProtocolErrors.parseFailure("Protocol message end-group tag did not match expected tag.")
                    return false
                }

                // Wire type 5 is a fixed 32-bit value, stored under the tag with type 5.
                5 -> {
                    reader.requireWireType(5)
                    val value = input.readFixed32()
                    (target as UnknownFields).store(5 or (fieldNumber shl 3), value)
                    return true
                }

                else -> {
                    // Wire types 6 and 7 are not defined and are reported as invalid.
                    ProtocolErrors.invalidWireType()
                    return false
                }
            }
        }
    }
}
