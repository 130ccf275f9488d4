// Stand-ins for the library pieces MiscUtils' helpers use (Flutter's loader config and meta-data keys, Kotlin stdlib error()/platform internals, a named thread factory, a file-URI exception).
package unnamed

import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** A listener told when a range [start, end) changes. */
interface RangeListener {
    fun onRangeUpdated(start: Int, end: Int)
}

/** Flutter's FlutterApplicationInfo: where the engine finds the app's AOT library and assets. */
class AppConfig {
    var aotSharedLibraryName: String = "libapp.so"
    var flutterAssetsDir: String = "flutter_assets"
    var nativeLibraryDir: String? = null
    var domainNetworkPolicy: String = ""
    var automaticallyRegisterPlugins: Boolean = true
}

/** The manifest meta-data keys Flutter's loader reads (each with a shorter fallback key). */
enum class MetaDataKeys(val key: String) {
    AOT_LIBRARY_NAME("io.flutter.embedding.engine.loader.FlutterLoader.aot-shared-library-name"),
    AOT_LIBRARY_NAME_FALLBACK("io.flutter.aot-shared-library-name"),
    IGNORED_VALUE_KEY("io.flutter.embedding.engine.loader.FlutterLoader.vm-snapshot-data"),
    SECOND_IGNORED_VALUE_KEY("io.flutter.embedding.engine.loader.FlutterLoader.isolate-snapshot-data"),
    ASSETS_DIR("io.flutter.embedding.engine.loader.FlutterLoader.flutter-assets-dir"),
    ASSETS_DIR_FALLBACK("io.flutter.flutter-assets-dir"),
}

/** Kotlin's error(): a broken internal state stops the caller. */
object Diagnostics {
    @JvmStatic
    fun report(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun reportInconsistent(value: Any?, prefix: String): Nothing = throw IllegalStateException(prefix + value)
}

/** A reference handed to a precondition check (only tested against null). */
interface CheckedReference

/** Threads named "reclaim-pool-N", optionally daemon threads. */
class NamedThreadFactory(private val daemon: Boolean) : ThreadFactory {
    private val count = AtomicInteger(0)

    override fun newThread(r: Runnable): Thread =
        Thread(r, "reclaim-pool-" + count.incrementAndGet()).also { it.isDaemon = daemon }
}

/** A URI that does not name a plain local file. */
class InvalidUriException(message: String) : IOException(message)

/** A boxed byte constant. */
class ByteValue(val value: Byte)

/** Kotlin stdlib's platform check: the Android SDK level, or null off Android. */
object AndroidVersion {
    @JvmField
    val SDK_INT: Int? = try {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").getInt(null)
    } catch (e: Throwable) {
        null
    }
}

/** Kotlin stdlib's reflective Throwable.addSuppressed, or null where the platform lacks it. */
object ReflectionCache {
    @JvmField
    val ADD_SUPPRESSED: Method? = try {
        Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
    } catch (e: Throwable) {
        null
    }
}
