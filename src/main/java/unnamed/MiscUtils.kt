/*
 * Gathers stateless helpers in one companion object: hex and SHA-1 encoding, probes for emulator,
 * root and debugger state, reading the package's manifest meta-data and a network-policy XML
 * resource into an AppConfig, JSON conversion, precondition checks whose messages come from
 * Strings.lenientFormat, next-run time computation with a WorkManager BackoffPolicy, future
 * bridging, and a MediaStore scan that lists image URIs to delete. The methods are mostly
 * independent. getDeviceFlags builds on isEmulator and isRooted, and loadFlutterConfig hands each
 * top-level domain-config element to the recursive parseNetworkDomains. sha1Hex encodes through
 * bytesToHex, the index checks share badPositionMessage, and getBooleanResource resolves names
 * through getResourceId. The class only redeclares onRangeUpdated as abstract, so its instances
 * share no state.
 */
package unnamed

import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.provider.MediaStore
import android.text.TextUtils
import androidx.work.BackoffPolicy
import com.google.common.base.Strings
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Scanner
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

abstract class MiscUtils : RangeListener {
    /**
     * Subclasses must supply onRangeUpdated; everything else here lives in the companion and needs
     * no instance.
     */
    override abstract fun onRangeUpdated(start: Int, end: Int)

    companion object {
        // Indexed by a nibble value from 0 to 15. bytesToHex reads this table, so it must keep
        // exactly sixteen entries in this order.
        val HEX_DIGITS_LOWER = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
        )
        val EMPTY_FUTURE_ARRAY = emptyArray<FutureBase>()
        val HEX_DIGITS_UPPER = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
        )
        val HEX_DIGITS_LOWER_ALT = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f',
        )
        val DEFAULT_BYTE_TWO = ByteValue(2)
        // Both arrays hold fifteen entries and line up by position, for example first_open_time
        // beside _fot and last_gclid beside _lgclid, so editing one needs the same edit at the
        // same index in the other.
        val RESERVED_PROPERTY_NAMES = arrayOf(
            "firebase_last_notification", "first_open_time", "first_visit_time",
            "last_deep_link_referrer", "user_id", "last_advertising_id_reset",
            "first_open_after_install", "lifetime_user_engagement",
            "session_user_engagement", "non_personalized_ads",
            "ga_session_number", "ga_session_id", "last_gclid",
            "session_number", "session_id",
        )
        val RESERVED_PROPERTY_ABBREVIATIONS = arrayOf(
            "_ln", "_fot", "_fvt", "_ldl", "_id", "_lair", "_fi", "_lte",
            "_se", "_npa", "_sno", "_sid", "_lgclid",
            "_sno", "_sid",
        )

        // Each byte becomes two lowercase digits, high nibble first. Masking with 0xff turns a
        // negative byte such as -1 into 255, giving "ff" rather than a negative table index. An
        // empty array gives an empty string.
        fun bytesToHex(bytes: ByteArray): String {
            val chars = CharArray(bytes.size * 2)
            for (i in bytes.indices) {
                val b = bytes[i].toInt() and 0xff
                chars[i * 2] = HEX_DIGITS_LOWER[b ushr 4]
                chars[i * 2 + 1] = HEX_DIGITS_LOWER[b and 0xf]
            }
            return String(chars)
        }

        // Any single match among the product and hardware markers is enough to report an emulator.
        fun isEmulator(): Boolean {
            return (Build.PRODUCT.contains("sdk")
                    || Build.HARDWARE.contains("goldfish")
                    || Build.HARDWARE.contains("ranchu"))
        }

        // Returns true on the first of three signs: test-keys in the build tags, a Superuser.apk
        // in /system/app, or an su binary in /system/xbin. The test-keys and su checks are skipped
        // on an emulator, but the Superuser.apk check applies everywhere.
        fun isRooted(): Boolean {
            val isEmu = isEmulator()
            val buildTags = Build.TAGS
            if (!isEmu && buildTags != null && buildTags.contains("test-keys")) {
                return true
            } else if (File("/system/app/Superuser.apk").exists()) {
                return true
            } else {
                val file = File("/system/xbin/su")
                if (!isEmu && file.exists()) {
                    return true
                }
                return false
            }
        }

        // Reads this package's manifest meta-data into an AppConfig, and rethrows a missing
        // package as an unchecked exception. Each setting tries a primary key, then a fallback
        // key, then a fixed default. A manifest with no meta-data therefore still yields
        // libapp.so, flutter_assets, an empty policy and automatic plugin registration.
        fun loadFlutterConfig(context: Context): AppConfig {
            val appInfo: ApplicationInfo
            try {
                appInfo = context.packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            } catch (e: PackageManager.NameNotFoundException) {
                throw RuntimeException(e)
            }

            val metadata = appInfo.metaData

            var aotSharedLibraryName = metadata?.getString(
                MetaDataKeys.AOT_LIBRARY_NAME.key,
                null
            )
            // The fallback key is consulted only when the primary key gives null, which includes
            // the case of a null bundle.
            if (aotSharedLibraryName == null) {
                aotSharedLibraryName = metadata?.getString(MetaDataKeys.AOT_LIBRARY_NAME_FALLBACK.key)
            }
            // Read but not used
            metadata?.getString(MetaDataKeys.IGNORED_VALUE_KEY.key, null)
            metadata?.getString(MetaDataKeys.SECOND_IGNORED_VALUE_KEY.key, null)

            var assetsDir = metadata?.getString(
                MetaDataKeys.ASSETS_DIR.key,
                null
            )
            if (assetsDir == null) {
                assetsDir = metadata?.getString(MetaDataKeys.ASSETS_DIR_FALLBACK.key)
            }

            var networkPolicy: String? = null
            // A positive resource id points at an XML file. A value of 0, which is the default
            // when the key is absent, skips parsing and leaves the policy empty.
            val networkPolicyResId = metadata?.getInt("io.flutter.network-policy", 0) ?: 0
            if (networkPolicyResId > 0) {
                val domainConfigArray = JSONArray()
                var parser: XmlResourceParser? = null
                try {
                    parser = context.resources.getXml(networkPolicyResId)
                    // Moving past the start-of-document event first lets the loop's switch see the
                    // first real tag.
                    parser.next()
                    var eventType = parser.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_TAG -> {
                                // Only top-level domain-config tags start a parse here. Nested
                                // ones are consumed inside parseNetworkDomains, which returns at
                                // the element's end tag, so this loop resumes after it.
                                if (parser.name == "domain-config") {
                                    parseNetworkDomains(parser, domainConfigArray, false)
                                }
                            }
                        }
                        eventType = parser.next()
                    }
                    // The result is a JSON array of [domain, includeSubdomains,
                    // cleartextPermitted] triples, e.g. [["host",true,false]]. An IO or parse
                    // error skips this assignment, so networkPolicy stays null and later becomes
                    // an empty string.
                    networkPolicy = domainConfigArray.toString()
                } catch (e: IOException) {
                } catch (e: XmlPullParserException) {
                } finally {
                    // The finally block releases the resource parser whether parsing finished or
                    // threw.
                    parser?.close()
                }
            }

            val nativeLibraryDir = appInfo.nativeLibraryDir
            // getBoolean defaults to true, and a null bundle gives null, which also differs from
            // false. Registration is therefore off only when the flag is explicitly false.
            var autoPlugin = metadata?.getBoolean("io.flutter.automatically-register-plugins", true) != false
            val config = AppConfig()
            config.aotSharedLibraryName = aotSharedLibraryName ?: "libapp.so"
            config.flutterAssetsDir = assetsDir ?: "flutter_assets"
            config.nativeLibraryDir = nativeLibraryDir
            config.domainNetworkPolicy = networkPolicy ?: ""
            config.automaticallyRegisterPlugins = autoPlugin
            return config
        }

        // Maps the whole file behind a content URI into memory, read-only. A null descriptor or
        // any IOException gives null. The buffer stays usable after the use blocks close the
        // descriptor and stream, because a mapping does not depend on its channel staying open.
        fun mapFileToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
            try {
                val descriptor =
                    context.contentResolver.openFileDescriptor(uri, "r", null) ?: return null
                descriptor.use { fd ->
                    FileInputStream(fd.fileDescriptor).use { input ->
                        val channel = input.channel
                        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size())
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        // Consumes events from just after a domain-config start tag up to its matching end tag,
        // appending one triple per domain child. The cleartext flag comes from this element's
        // attribute and otherwise from the parent, so a nested domain-config inherits it.
        // includeSubdomains defaults to false for each domain. Malformed domain content is passed
        // to Diagnostics.report, and this level then stops early.
        @Throws(XmlPullParserException::class, IOException::class)
        fun parseNetworkDomains(
            parser: XmlResourceParser, output: JSONArray, parentIncludesClearText: Boolean
        ) {
            var includeSubdomains: Boolean
            val includesClearText = parser.getAttributeBooleanValue(
                null,
                "cleartextTrafficPermitted", parentIncludesClearText
            )

            while (true) {
                val eventType = parser.next()

                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name == "domain") {
                        includeSubdomains = parser.getAttributeBooleanValue(null, "includeSubdomains", false)
                        parser.next()

                        // A domain must contain text directly; e.g. <domain
                        // includeSubdomains="true"> host</domain> adds ["host",true,inherited],
                        // with the text trimmed.
                        if (parser.eventType == XmlPullParser.TEXT) {
                            val domain = parser.text.trim()
                            val entry = JSONArray()
                            entry.put(domain)
                            entry.put(includeSubdomains)
                            entry.put(includesClearText)
                            output.put(entry)

                            // After the text, the next event must close the domain tag. The loop
                            // then carries on with the next sibling.
                            parser.next()
                            if (parser.eventType == XmlPullParser.END_TAG) {
                                continue
                            }
                            Diagnostics.report("Expected end of domain tag")
                            return
                        }
                        Diagnostics.report("Expected text")
                        return
                    }
                    if (parser.name == "domain-config") {
                        // This level's cleartext value becomes the default for the nested element.
                        parseNetworkDomains(parser, output, includesClearText)
                        continue
                    }
                    // Skip any other element up to its end tag
                    val tagName = parser.name
                    var e = parser.eventType
                    while (e != XmlPullParser.END_TAG || parser.name !== tagName) {
                        e = parser.next()
                    }
                    continue
                }

                // Child end tags are consumed inside their own branches, so an END_TAG reaching
                // this point closes the current domain-config and control returns to the caller's
                // loop.
                if (eventType == XmlPullParser.END_TAG) return
            }
        }

        // Hashes the string's UTF-8 bytes (Kotlin's default for toByteArray) and returns 40
        // lowercase hex characters for the 20-byte digest. If SHA-1 is unavailable, the result is
        // an empty string.
        fun sha1Hex(text: String): String {
            val bytes = text.toByteArray()
            val digest: MessageDigest
            try {
                digest = MessageDigest.getInstance("SHA-1")
            } catch (e: NoSuchAlgorithmException) {
                return ""
            }

            digest.update(bytes)
            return bytesToHex(digest.digest())
        }

        fun readStreamToString(stream: FileInputStream): String {
            // The \A delimiter matches only at the start of input, so one next() call returns the
            // entire stream, and an empty stream gives an empty string. Closing the scanner also
            // closes the passed stream, on both the success and the failure path.
            val scanner = Scanner(stream).useDelimiter("\\A")
            var result: String
            try {
                result = if (scanner.hasNext()) scanner.next() else ""
            } catch (e: Throwable) {
                try {
                    scanner.close()
                } catch (suppressed: Throwable) {
                    // An error from close is attached to the original exception, which is the one
                    // rethrown.
                    e.addSuppressed(suppressed)
                }
                throw e
            }
            scanner.close()
            return result
        }

        // Runs the lambda and casts its result to Boolean. A missing class or method during the
        // call yields false; other exceptions pass through.
        fun invokeBooleanSafely(initializer: () -> Any?): Boolean {
            try {
                return initializer.invoke() as Boolean
            } catch (e: ClassNotFoundException) {
                return false
            } catch (e: NoSuchMethodException) {
                return false
            }
        }

        // Converts a value into something org.json accepts. Null becomes JSONObject.NULL;
        // collections and arrays become JSONArray and maps become JSONObject, all converted
        // recursively. Boxed primitives and strings pass through unchanged. Other objects from
        // java.* packages become their toString text, while any other class, or any exception such
        // as a non-String map key failing the cast, yields null.
        fun toJsonValue(value: Any?): Any? {
            var converted = value
            if (converted == null) return JSONObject.NULL
            if (converted is JSONArray || converted is org.json.JSONObject || converted == JSONObject.NULL) return converted

            try {
                if (converted is Collection<*>) {
                    val list = JSONArray()
                    for (item in converted) {
                        list.put(toJsonValue(item))
                    }
                    converted = list
                } else if (converted.javaClass.isArray) {
                    val list = JSONArray()
                    val length = java.lang.reflect.Array.getLength(converted)
                    for (i in 0 until length) {
                        list.put(toJsonValue(java.lang.reflect.Array.get(converted, i)))
                    }
                    converted = list
                } else if (converted is Map<*, *>) {
                    val map = JSONObject()
                    for ((key, value) in converted.entries) {
                        map.put(
                            key as String,
                            toJsonValue(value)
                        )
                    }
                    converted = map
                } else if (converted is Boolean || converted is Byte || converted is Char
                    || converted is Double || converted is Float || converted is Int
                    || converted is Long || converted is Short || converted is String
                ) {
                    return converted
                } else {
                    if (!converted.javaClass.getPackage().name.startsWith("java.")) {
                        return null
                    }
                    converted = converted.toString()
                }
            } catch (e: Exception) {
                return null
            }

            return converted
        }

        // Returns value + 1 when value is 0, 1 or 2, e.g. 1 gives 2. Any other input, negative or
        // above 2, falls back to 1.
        fun findMatchingValue(value: Int): Int {
            for (candidate in intArrayOf(1, 2, 3)) {
                if (candidate - 1 == value) {
                    return candidate
                }
            }
            return 1
        }

        // Accepts only file URIs with no query and no authority, and returns a File for the path.
        // The scheme is force-unwrapped, so a URI without a scheme throws NullPointerException
        // before any of these checks.
        @Throws(InvalidUriException::class)
        fun uriToFile(uri: Uri): File {
            if (uri.scheme!! != "file") {
                throw InvalidUriException("Scheme must be 'file'")
            } else if (!TextUtils.isEmpty(uri.query)) {
                throw InvalidUriException("Did not expect uri to have query")
            } else if (!TextUtils.isEmpty(uri.authority)) {
                throw InvalidUriException("Did not expect uri to have authority")
            } else {
                return File(uri.path)
            }
        }

        // The early return avoids self-suppression, which Throwable.addSuppressed rejects with
        // IllegalArgumentException. An unknown (null) or 19-and-above SDK level calls
        // addSuppressed directly. Lower levels go through the cached reflective Method and do
        // nothing when that reference is null.
        fun addSuppressedCompat(e: Throwable, e1: Throwable) {
            if (e === e1) return

            val sdkInt = AndroidVersion.SDK_INT
            if (sdkInt == null || sdkInt >= 19) {
                e.addSuppressed(e1)
            } else {
                val method: Method? = ReflectionCache.ADD_SUPPRESSED
                method?.invoke(e, e1)
            }
        }

        // A future that is already done is read at once. Otherwise a Completion over the
        // intercepted continuation is added as a listener on the future, a CancelListener for the
        // awaitable is registered for cancellation, and the value of completion.await() is
        // returned.
        fun awaitFuture(awaitable: Awaitable, continuation: AwaitContinuation): Any? {
            val future = awaitable.future
            try {
                if (future.isDone()) {
                    return FutureValues.getValue(awaitable)
                }
            } catch (e: ExecutionException) {
                // The cause is thrown instead of the wrapper, and a cause-less ExecutionException
                // turns into a NullPointerException.
                throw e.cause ?: throw NullPointerException()
            }

            val completion = Completion(1, ContinuationUtils.intercepted(continuation))
            future.addListener(CompletionListener(awaitable, completion, 10), DirectExecutor.INSTANCE)
            completion.invokeOnCancellation(CancelListener(awaitable, 1.toByte()))
            return completion.await()
        }

        // Callers pass an index already known to lie outside 0..size. A negative index is
        // described first, so size is validated only for a non-negative index, and a negative size
        // then throws instead of returning. For example, index 5 with size 3 gives "index (5) must
        // not be greater than size (3)".
        fun badPositionMessage(index: Int, size: Int, desc: String): String {
            if (index < 0) {
                return Strings.lenientFormat("%s (%s) must not be negative", desc, index)
            } else if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            } else {
                return Strings.lenientFormat(
                    "%s (%s) must not be greater than size (%s)",
                    desc,
                    index,
                    size
                )
            }
        }

        // Returns an absolute time for the next run, taking the first of four cases below that
        // applies. Every case builds on lastRunTime except the first, which may return
        // scheduledTime unchanged.
        fun computeNextDelay(
            periodic: Boolean,
            attempt: Int,
            policy: BackoffPolicy,
            backoffDelay: Long,
            lastRunTime: Long,
            runCount: Int,
            isFlexible: Boolean,
            intervalMillis: Long,
            flexStart: Long,
            flexEnd: Long,
            scheduledTime: Long
        ): Long {
            // Any scheduledTime other than Long.MAX_VALUE wins when isFlexible is set, but after
            // the first run it is raised to at least lastRunTime + 900000. For example,
            // lastRunTime 1000000, scheduledTime 1500000 and runCount 1 yield 1900000.
            if (scheduledTime != Long.MAX_VALUE && isFlexible) {
                if (runCount != 0) {
                    val nextPeriod = lastRunTime + 900000L
                    if (scheduledTime < nextPeriod) {
                        return nextPeriod
                    }
                }
                return scheduledTime
            } else if (periodic) {
                // LINEAR multiplies the delay by attempt; any other policy doubles it per attempt
                // via scalb(delay, attempt - 1). For example, 30000 at attempt 3 gives 90000
                // linear or 120000 otherwise, and the added delay is capped at 18000000.
                val delay = if (policy == BackoffPolicy.LINEAR) backoffDelay * attempt else Math.scalb(
                    backoffDelay.toFloat(), attempt - 1
                ).toLong()
                return lastRunTime + Math.min(18000000L, delay)
            } else if (isFlexible) {
                // The first run (runCount 0) waits a full interval, plus the flex window's width
                // when that window is non-empty, while later runs use lastRunTime + flexEnd. For
                // example, lastRunTime 0, interval 3600000, flexStart 2700000, flexEnd 3600000 and
                // runCount 0 give 4500000.
                val next = if (runCount == 0) lastRunTime + intervalMillis else lastRunTime + flexEnd
                return if (flexStart != flexEnd && runCount == 0) next + (flexEnd - flexStart) else next
            } else {
                // A lastRunTime of -1 yields Long.MAX_VALUE; any other value gets one interval
                // added.
                return if (lastRunTime == -1L) Long.MAX_VALUE else lastRunTime + intervalMillis
            }
        }

        // Returns totalMem from ActivityManager.MemoryInfo, in bytes. @Synchronized locks the
        // companion object, so concurrent calls run one at a time.
        @Synchronized
        fun getTotalMemory(context: Context): Long {
            val memoryInfo = ActivityManager.MemoryInfo()
            val manager = context.getSystemService("activity") as ActivityManager
            manager.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem
        }

        fun checkArgument(condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException()
            }
        }

        // The message is formatted only on failure, so a passing check costs no formatting.
        fun checkArgumentFormat(condition: Boolean, template: String, arg: Any?) {
            if (!condition) {
                throw IllegalArgumentException(Strings.lenientFormat(template, arg))
            }
        }

        // The valid range is 0 until size, so index == size fails here, unlike in
        // checkPositionIndex. A negative size with a non-negative index throws
        // IllegalArgumentException from inside the message builder instead of
        // IndexOutOfBoundsException.
        fun checkElementIndex(index: Int, size: Int) {
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(
                    if (index >= 0) {
                        if (size < 0) {
                            throw IllegalArgumentException("negative size: $size")
                        }

                        Strings.lenientFormat(
                            "%s (%s) must be less than size (%s)",
                            "index",
                            index,
                            size
                        )
                    } else {
                        Strings.lenientFormat("%s (%s) must not be negative", "index", index)
                    }
                )
            }
        }

        fun checkNotNullFormat(reference: CheckedReference?, template: String, arg: Any?) {
            if (reference == null) {
                throw NullPointerException(Strings.lenientFormat(template, arg))
            }
        }

        fun checkNotNull(reference: Any?, message: String) {
            if (reference == null) {
                throw NullPointerException(message)
            }
        }

        // A position may equal size, e.g. index 3 passes for size 3 but 4 fails.
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
            }
        }

        // Accepts 0 <= start <= end <= size. The message blames start first if it lies outside
        // 0..size, then end, and otherwise reports end below start; e.g. start 4, end 2, size 5
        // gives "end index (2) must not be less than start index (4)".
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size) {
                        if (end >= 0 && end <= size) {
                            Strings.lenientFormat(
                                "end index (%s) must not be less than start index (%s)",
                                end,
                                start
                            )
                        } else {
                            badPositionMessage(end, size, "end index")
                        }
                    } else {
                        badPositionMessage(start, size, "start index")
                    }
                )
            }
        }

        // A false condition goes to Diagnostics.report; nothing is thrown from this method itself.
        fun checkStateWithMessage(message: String, condition: Boolean) {
            if (!condition) {
                Diagnostics.report(message)
            }
        }

        // A null argument is ignored and an IOException from close is swallowed; other exceptions
        // still propagate.
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        // Runtime exceptions from close propagate, while checked ones such as IOException are
        // dropped.
        fun closeQuietlyRethrow(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: RuntimeException) {
                throw e
            } catch (ignored: Exception) {
            }
        }

        // Queries external MediaStore images of six MIME types and returns content URIs for rows
        // that no keep rule spares. PNGs are kept, as are names whose base ends in _MP or .MP and
        // images under any folder in the saved excluded_folders set. A non-empty selectedRoots
        // further limits results to those folders, while an empty set allows every folder. A null
        // cursor gives an empty list.
        @Throws(IOException::class)
        fun findDeletableImageUris(
            context: Context,
            selectedRoots: Set<String>
        ): ArrayList<Uri> {
            val prefs = context.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE)
            val excludedRoots = prefs.getStringSet("excluded_folders", emptySet())
                ?: emptySet()

            val result = ArrayList<Uri>()

            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.RELATIVE_PATH
            )

            val selection = "(${MediaStore.Images.Media.MIME_TYPE} = ? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE} = ? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE} = ? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE} = ? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE} = ? OR " +
                    "${MediaStore.Images.Media.MIME_TYPE} = ?)"

            val selectionArgs = arrayOf(
                "image/jpeg",
                "image/jpg",
                "image/png",
                "image/webp",
                "image/heic",
                "image/heif"
            )

            val cursor = context.contentResolver.query(
                MediaStore.Images.Media.getContentUri("external"),
                projection,
                selection,
                selectionArgs,
                null
            ) ?: return result

            cursor.use {
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val nameColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val mimeColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                val pathColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)

                while (it.moveToNext()) {
                    var keepReason: String? = null

                    val displayName = it.getString(nameColumn)
                    val mimeType = it.getString(mimeColumn)

                    // A PNG is recognised by either its MIME type or a .png name, ignoring case.
                    if (mimeType == "image/png" ||
                        (displayName != null && displayName.endsWith(".png", ignoreCase = true))
                    ) {
                        keepReason = "PNG image preserved"
                    } else if (displayName != null) {
                        // The last extension is dropped first, e.g. IMG_1.MP.jpg becomes IMG_1.MP
                        // and matches. A name without a dot is checked whole.
                        val baseName = displayName.substringBeforeLast('.')
                        if (baseName.endsWith("_MP", ignoreCase = true) ||
                            baseName.endsWith(".MP", ignoreCase = true)
                        ) {
                            keepReason = "Live or motion photo preserved"
                        }
                    }

                    if (keepReason != null) {
                        continue
                    }

                    // A null RELATIVE_PATH is treated as an empty string in the folder checks.
                    val relativePath = it.getString(pathColumn) ?: ""

                    // Exclusions are checked before the selection, so a folder listed in both sets
                    // is skipped.
                    if (Folders.contains(relativePath, excludedRoots)) {
                        continue
                    }

                    if (selectedRoots.isNotEmpty() && !Folders.contains(relativePath, selectedRoots)) {
                        continue
                    }

                    val id = it.getLong(idColumn)
                    // Appending the row id to the external images URI gives one content URI per
                    // kept row.
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    result.add(contentUri)
                }
            }

            return result
        }

        // The pool size is processors - 1 clamped to 2..4; e.g. 8 cores give 4, 4 cores give 3,
        // and 1 or 2 cores give 2.
        fun newThreadPool(daemon: Boolean): ExecutorService {
            val factory = NamedThreadFactory(daemon)
            val processors = Runtime.getRuntime().availableProcessors()
            val poolSize = Math.max(2, Math.min(processors - 1, 4))
            return Executors.newFixedThreadPool(poolSize, factory)
        }

        // The path always sits under the application context's filesDir in a datastore folder. No
        // directory or file is created here.
        fun getDataStoreFile(context: Context, name: String): File {
            val filesDir = context.applicationContext.filesDir
            return File(filesDir, "datastore/$name")
        }

        // Looks up a bool resource by name first, then a string resource parsed with parseBoolean,
        // so only a case-insensitive "true" string gives true. A null context, null resources or
        // no match returns default.
        fun getBooleanResource(context: Context?, name: String, default: Boolean): Boolean {
            if (context == null) {
                return default
            }

            val resources = context.resources ?: return default
            val boolId = getResourceId(context, name, "bool")
            if (boolId > 0) {
                return resources.getBoolean(boolId)
            }

            val stringId = getResourceId(context, name, "string")
            if (stringId > 0) {
                return java.lang.Boolean.parseBoolean(context.getString(stringId))
            }

            return default
        }

        // Packs three checks into bits: 1 for emulator, 2 for isRooted, and 4 for a debugger
        // attached or awaited. For example, an emulator where isRooted is true and no debugger is
        // present gives 3.
        fun getDeviceFlags(): Int {
            var flags = if (isEmulator()) 1 else 0
            if (isRooted()) {
                flags = flags or 2
            }

            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                flags = flags or 4
            }

            return flags
        }

        // Any other FutureBase gets a fresh Completion in mode 1. For a FutureImpl, the slot at
        // CLAIM_OFFSET is taken atomically so that at most one caller claims a waiting Completion.
        // The slot is then left holding the sentinel.
        fun tryCompleteFuture(future: FutureBase): Completion? {
            if (future !is FutureImpl) {
                return Completion(1, future)
            }

            val sentinel = Closeables.SENTINEL
            val field = FutureImpl.CLAIM_OFFSET
            var claimed: Completion? = null
            // Spins while the slot is already claimed or holds a throwable
            loop@ while (true) {
                val current = UnsafeHolder.UNSAFE.getObjectVolatile(future, field)
                if (current == null) {
                    // An empty slot is filled with a plain volatile write. The loop ends with
                    // nothing claimed, which leads to a new Completion in mode 2.
                    UnsafeHolder.UNSAFE.putObjectVolatile(future, field, sentinel)
                    break
                }

                if (current is Completion) {
                    // The compare-and-swap is retried only while the slot still holds the same
                    // Completion. If another thread changed it, the outer loop rereads the slot.
                    do {
                        if (UnsafeHolder.UNSAFE.compareAndSwapObject(future, field, current, sentinel)) {
                            claimed = current
                            break@loop
                        }
                    } while (UnsafeHolder.UNSAFE.getObjectVolatile(future, field) === current)
                    continue
                }

                // A value that is neither null, a Completion, the sentinel nor a Throwable is
                // reported and ends the call with null.
                if (current !== sentinel && current !is Throwable) {
                    Diagnostics.reportInconsistent(current, "Inconsistent state ")
                    return null
                }
            }

            if (claimed != null) {
                val resultField = Completion.STATE_OFFSET
                val existingValue = UnsafeHolder.UNSAFE.getObjectVolatile(claimed, resultField)
                // A claimed Completion whose state is a FailureState with a cause is disposed, and
                // a new mode 2 Completion is returned instead. Otherwise the claimed Completion's
                // flags and state are reset and the same object is returned for reuse.
                if (existingValue is FailureState && existingValue.cause != null) {
                    claimed.dispose()
                } else {
                    UnsafeHolder.UNSAFE.putIntVolatile(claimed, Completion.FLAGS_OFFSET, 536870911)
                    UnsafeHolder.UNSAFE.putObjectVolatile(claimed, resultField, NullResult.VALUE)
                    return claimed
                }
            }

            return Completion(2, future)
        }

        // Searches the package that owns the app icon. It falls back to this context's package
        // when there is no icon, when the icon belongs to the android framework package, or when
        // its package cannot be found. getIdentifier returns 0 when nothing matches, which
        // getBooleanResource treats as absent.
        fun getResourceId(context: Context, name: String, type: String): Int {
            val resources = context.resources
            val applicationContext = context.applicationContext
            val icon = applicationContext.applicationInfo.icon
            var packageName: String
            if (icon > 0) {
                try {
                    val iconPackage = context.resources.getResourcePackageName(icon)
                    packageName = if ("android" == iconPackage) context.packageName else iconPackage
                } catch (e: Resources.NotFoundException) {
                    packageName = context.packageName
                }
            } else {
                packageName = context.packageName
            }

            return resources.getIdentifier(name, type, packageName)
        }

        // Null passes through the cast, and a non-Segment object throws ClassCastException. Only
        // the NONE sentinel is reported and turned into null.
        fun unwrapSegment(o: Any?): Segment? {
            if (o !== SegmentSentinel.NONE) return o as Segment?

            Diagnostics.report("Does not contain segment")
            return null
        }

        // Copies the stream through an 8192-byte buffer into a gzip file, replacing any existing
        // content, and leaves the input open. finish writes the gzip trailer before closing.
        // Closing in finally drops checked close errors but lets runtime ones out.
        @Throws(IOException::class)
        fun gzipToFile(input: InputStream, file: File) {
            val buffer = ByteArray(8192)
            var gzip: GZIPOutputStream? = null
            try {
                gzip = GZIPOutputStream(FileOutputStream(file))

                var n: Int
                while (true) {
                    n = input.read(buffer)
                    // read returns -1 at end of stream, which ends the copy.
                    if (n <= 0) break
                    gzip.write(buffer, 0, n)
                }

                gzip.finish()
                return
            } finally {
                closeQuietlyRethrow(gzip)
            }
        }

        // Uses identity, so only the NONE object itself matches, never an equal copy.
        fun isSentinel(o: Any?): Boolean {
            return o === SegmentSentinel.NONE
        }
    }
}
