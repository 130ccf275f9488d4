// Stand-in for Firebase Crashlytics internals (start-up objects, settings, workers, controller, process details, native file provider) under the names the code uses.
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/** Firebase `FirebaseApp`: context, options and the deleted flag. */
class AppInstance(val context: Context, val name: String, val options: AppOptions) {
    @Volatile
    var deleted: Boolean = false

    fun checkNotDeleted() {
        check(!deleted) { "FirebaseApp was deleted" }
    }

    /** The key under which this app's persisted state is kept. */
    fun persistenceKey(): String = name + "+" + options.applicationId
}

/** Firebase `FirebaseOptions`. */
class AppOptions(val applicationId: String)

/** Firebase Installations API (component key). */
interface InstallationIdProvider

/** Analytics connector (component key). */
interface AnalyticsConnector

/** Sessions/remote-config interop subscriber (component key). */
interface SessionSubscriber

/** Crashlytics native component. */
interface CrashComponent

/** Crashlytics native component deferred proxy: holds the native component once it arrives. */
class DeferredComponentHolder(deferred: DeferredValue) {
    val component = AtomicReference<CrashComponent?>(null)

    init {
        deferred.whenAvailable(ReclaimDispatcher(this, 0))
    }
}

/** Crashlytics analytics deferred proxy: the analytics connector once it arrives. */
class AnalyticsBridge(deferred: DeferredValue) {
    val connector = AtomicReference<Any?>(null)

    init {
        deferred.whenAvailable { provider -> connector.set(provider.get()) }
    }
}

/** Crashlytics breadcrumb source / analytics event logger over the analytics proxy. */
class AnalyticsForwarder(val bridge: AnalyticsBridge)

/**
 * Merged: Crashlytics workers (two executors, each behind a WorkerQueue), the datatransport HTTP request (url,
 * batch, api key) and the datatransport work scheduler (`schedule`).
 */
class TaskContext {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    val scheduled = ArrayList<EventContext>()

    constructor(primary: ExecutorService, secondary: ExecutorService) {
        first = WorkerQueue(primary)
        second = WorkerQueue(secondary)
    }

    /** Schedules an upload of the context's events (attempt number, forced or not). */
    fun schedule(context: EventContext, attempt: Int, force: Boolean) {
        synchronized(scheduled) { scheduled.add(context) }
    }
}

/** Crashlytics worker: runs tasks on its executor; usable as an Executor. */
class WorkerQueue(val executor: ExecutorService) : Executor {
    override fun execute(command: Runnable) {
        executor.execute(command)
    }

    fun submit(task: Runnable): Future<*> = executor.submit(task)
}

/** Crashlytics data-collection arbiter: the two sources whose tasks gate settings fetches. */
class DataCollectionArbiter(val app: AppInstance) {
    val primarySource = TaskSource()
    val secondarySource = TaskSource()
    val lock = Any()
}

/** Crashlytics `IdManager`. */
class IdentityManager(
    val context: Context,
    val packageName: String,
    val installations: InstallationIdProvider,
    val arbiter: DataCollectionArbiter,
) {
    /** The package that installed the app, or null when unknown. */
    fun installerPackageName(): String? = try {
        @Suppress("DEPRECATION")
        context.packageManager.getInstallerPackageName(packageName)
    } catch (e: IllegalArgumentException) {
        null
    }

    companion object {
        /** Characters stripped from device strings. */
        const val INVALID_CHARS = "[^\\p{Alnum}]"
    }
}

/** Crashlytics app-quality-sessions subscriber. */
class SessionCollector(val arbiter: DataCollectionArbiter, val fileStore: DependencyContainer) {
    @Volatile
    var sessionId: String? = null
}

/** Firebase Sessions subscriber names. */
enum class SubscriberName { CRASHLYTICS, PERFORMANCE, MATT_SAYS_HI }

/** One subscriber slot of Firebase Sessions dependencies; the latch opens once it is registered. */
class SessionDependency {
    @Volatile
    var subscriber: Any? = null
    val latch = CountDownLatch(1)
}

/** Firebase Sessions `FirebaseSessionsDependencies`. */
class SessionDependencies {
    companion object {
        @JvmField
        val INSTANCE = SessionDependencies()
        private val dependencies = HashMap<SubscriberName, SessionDependency>()

        @JvmStatic
        fun dependencyFor(name: SubscriberName): SessionDependency =
            synchronized(dependencies) { dependencies.getOrPut(name) { SessionDependency() } }
    }
}

/** Merged: the remote-config interop (deferred, `first`) and the settings cache file io (over the file store). */
class DeferredWrapper {
    @JvmField var first: Any? = null
    val kind: Int
    private var fileStore: DependencyContainer? = null

    constructor(deferred: Any?, kind: Int) {
        first = deferred
        this.kind = kind
    }

    constructor(fileStore: DependencyContainer) {
        this.fileStore = fileStore
        kind = 0
    }

    private fun settingsFile(): File? = (fileStore?.directory as File?)?.let { File(it, "settings.json") }

    /** The cached settings JSON, or null when none is cached or it cannot be read. */
    fun readCachedSettings(): JSONObject? {
        val file = settingsFile() ?: return null
        if (!file.exists()) return null
        return try {
            JSONObject(file.readText())
        } catch (e: Exception) {
            null
        }
    }

    fun writeCachedSettings(json: JSONObject) {
        settingsFile()?.writeText(json.toString())
    }
}

/** Crashlytics native library build id. */
class BuildIdInfo(val libraryName: String, val arch: String, val buildId: String)

/** Crashlytics trimming strategy for stack traces. */
interface TrimmingStrategy

/** Crashlytics current-time provider. */
interface TimeProvider {
    fun currentTimeMillis(): Long
}

/** Merged: the system clock (current-time provider) and a stack-trace trimming strategy. */
class SimpleStrategy(val kind: Int) : TimeProvider, TrimmingStrategy {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}

/** Crashlytics settings JSON parser: turns settings JSON into settings through a transform. */
class WrappedStrategy(val clock: TimeProvider, val kind: Int) {
    fun parse(json: JSONObject): CrashSettings = AndroidHelper.KIND_1.createPolicyFromConfig(clock, json)
}

/** Crashlytics HTTP request factory. */
class HttpRequestFactory(val kind: Int) {
    fun open(url: String): HttpURLConnection = URL(url).openConnection() as HttpURLConnection
}

/** Crashlytics settings spi call: fetches the settings JSON for a request. */
class SettingsClient(val url: String, val factory: HttpRequestFactory) {
    fun fetch(request: SettingsRequest): JSONObject? = try {
        val connection = factory.open(url + "?instance=" + (request.instanceId ?: ""))
        try {
            if (connection.responseCode == 200) JSONObject(connection.inputStream.reader().readText()) else null
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        null
    }
}

/** Small string and enum helpers of the Crashlytics start-up. */
object Values {
    @JvmStatic
    fun concat(a: String, b: String?, c: String): String = a + b + c

    /** Crashlytics `DeliveryMechanism.determineFrom`: the mechanism's id (1 developer, 4 app store). */
    @JvmStatic
    fun mechanismCode(id: Int): Int = id
}

/** Crashlytics settings request. */
class SettingsRequest(
    val googleAppId: String,
    val deviceModel: String,
    val osBuildVersion: String,
    val osDisplayVersion: String,
    val installationIdProvider: IdentityManager,
    val instanceId: String?,
    val displayVersion: String,
    val buildVersion: String,
    val deliveryMechanism: Int,
)

/**
 * Merged: Crashlytics `AppData` (payload = the build id) and `SettingsController` (payload = the settings
 * request; the settings and the task that completes with them).
 */
class SettingsBundle {
    @JvmField var payload: Any? = null
    @JvmField var context: Any? = null
    @JvmField var arbiter: Any? = null
    @JvmField val taskRef: Any? = AtomicReference(TaskSource())
    @JvmField val settingsRef: Any? = AtomicReference<Any?>(null)
    var parts: List<Any?> = emptyList()
    private var clock: TimeProvider? = null
    private var parser: WrappedStrategy? = null
    private var cache: DeferredWrapper? = null
    private var client: SettingsClient? = null

    constructor(
        googleAppId: String, buildId: String?, buildIdInfoList: List<BuildIdInfo>, installerPackageName: String?,
        packageName: String, versionCode: String, versionName: String, platform: DataHolder,
    ) {
        payload = buildId
        parts = listOf(googleAppId, buildId, buildIdInfoList, installerPackageName, packageName, versionCode, versionName, platform)
    }

    constructor(
        context: Context, request: SettingsRequest, clock: SimpleStrategy, parser: WrappedStrategy,
        cache: DeferredWrapper, client: SettingsClient, arbiter: DataCollectionArbiter,
    ) {
        this.context = context
        payload = request
        this.clock = clock
        this.parser = parser
        this.cache = cache
        this.client = client
        this.arbiter = arbiter
    }

    /** The cached settings; bit 2 of behavior also accepts expired ones. Null when none are usable. */
    fun loadCached(behavior: Int): Any? {
        val json = cache?.readCachedSettings() ?: return null
        val settings = parser?.parse(json) ?: return null
        val now = clock?.currentTimeMillis() ?: System.currentTimeMillis()
        if ((behavior and 2) == 0 && settings.expiresAt < now) return null
        return settings
    }

    /** Fetches fresh settings, caches and publishes them; null when the fetch fails. */
    fun fetch(): CrashSettings? {
        val json = client?.fetch(payload as SettingsRequest) ?: return null
        val settings = parser?.parse(json) ?: return null
        cache?.writeCachedSettings(json)
        @Suppress("UNCHECKED_CAST")
        (settingsRef as AtomicReference<Any?>).set(settings)
        ((taskRef as AtomicReference<*>).get() as TaskSource).trySetResult(settings)
        return settings
    }
}

/** Crashlytics settings fetch continuation: once data collection allows it, fetches the settings. */
class SettingsFetch(val settings: SettingsBundle, val workers: TaskContext, val kind: Int, val force: Boolean) : SuccessTask {
    override fun then(value: Any?): PendingTask = TaskResults.forValue<Any?>(settings.fetch())
}

/** Merged small Crashlytics/datatransport lambdas, picked by kind. */
class SimpleCallback(val kind: Int) : ProviderHandler, TaskContinuation {
    @Volatile
    var value: Any? = null

    /** Deferred handler: keeps the provided value. */
    override fun onComplete(provider: ValueProvider) {
        value = provider.get()
    }

    /** Continuation: passes the task's result on. */
    override fun callTask(task: PendingTask): Any? = task.getResult()

    /** Event store query: the transport contexts that have events. */
    fun query(store: EventStore): Any? = synchronized(store.contexts) { ArrayList(store.contexts) }

    companion object {
        @JvmStatic
        fun logError(message: String) {
            Log.e("FirebaseCrashlytics", message)
        }
    }
}

/** Crashlytics session id. */
class SessionId {
    val value: String = UUID.randomUUID().toString().replace("-", "")
}

/** Crashlytics controller: sessions, crash handling and the settings it reads. */
class CrashController(
    val context: Context,
    val identity: IdentityManager,
    val arbiter: DataCollectionArbiter,
    val fileStore: DependencyContainer,
    val crashMarker: DataHolder,
    val appData: SettingsBundle,
    val logStore: DependencyContainer,
    val keysStore: DataHolder,
    val reportingCoordinator: DependencyContainer,
    val analyticsEvents: Any?,
    val breadcrumbSource: Any?,
    val sessionCollector: SessionCollector,
    val workers: TaskContext,
) {
    @Volatile var settingsProvider: Any? = null
    @Volatile var nativeProxy: Any? = null
    @Volatile var uncaughtHandler: Thread.UncaughtExceptionHandler? = null
    @Volatile var currentSessionId: String? = null
    val crashes = ArrayList<Throwable>()

    /** Opens a new session: its folder in the file store, and the collector told of its id. */
    fun openSession(sessionId: String) {
        (fileStore.directory as File?)?.let { File(it, sessionId).mkdirs() }
        currentSessionId = sessionId
        sessionCollector.sessionId = sessionId
    }

    /** Records an uncaught exception and leaves the crash marker for the next start. */
    fun recordCrash(thread: Thread, ex: Throwable) {
        synchronized(crashes) { crashes.add(ex) }
        val dir = crashMarker.primary as DependencyContainer
        (dir.directory as File?)?.let { File(it, crashMarker.secondary as String).createNewFile() }
    }
}

/** Crashlytics core callable: kind 0 tells whether the previous run crashed (its crash marker is present), removing the marker. */
class CoreTask(val core: CrashCore, val kind: Int) : Callable<Boolean?> {
    override fun call(): Boolean? {
        val marker = core.crashMarker
        val dir = (marker.primary as DependencyContainer).directory as File? ?: return false
        val file = File(dir, marker.secondary as String)
        val present = file.exists()
        if (present) file.delete()
        return present
    }
}

/** Crashlytics controller task: opens the session. */
class ControllerTask(val controller: CrashController, val sessionId: String, val kind: Int) : Runnable {
    override fun run() {
        controller.openSession(sessionId)
    }
}

/** Crashlytics crash listener: hands a crash to the controller. */
class CallbackHolder(val controller: CrashController, val kind: Int) {
    fun onUncaughtException(thread: Thread, ex: Throwable) {
        controller.recordCrash(thread, ex)
    }
}

/** Crashlytics uncaught-exception handler: records the crash, then hands it to the previous handler. */
class CrashHandler(
    val callback: CallbackHolder,
    val settings: SettingsBundle,
    val defaultHandler: Thread.UncaughtExceptionHandler?,
    val nativeProxy: Any?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            callback.onUncaughtException(t, e)
        } finally {
            defaultHandler?.uncaughtException(t, e)
        }
    }
}

/** Crashlytics background initialisation: marks the start-up, fetches settings, then clears the marker. */
class CoreInitTask(val core: CrashCore, val settings: SettingsBundle, val kind: Int) : Runnable {
    override fun run() {
        val marker = core.initializationMarker
        val dir = (marker.primary as DependencyContainer).directory as File?
        val file = dir?.let { File(it, marker.secondary as String) }
        file?.createNewFile()
        try {
            settings.fetch()
        } finally {
            file?.delete()
        }
    }
}

/** Crashlytics settings session limits. */
class SessionLimits(val maxCustomExceptionEvents: Int)

/** Crashlytics settings feature flags. */
class FeatureFlags(val collectReports: Boolean, val collectAnrs: Boolean, val collectBuildIds: Boolean)

/** Crashlytics `Settings`. */
class CrashSettings(
    val expiresAt: Long,
    val sessionLimits: SessionLimits,
    val featureFlags: FeatureFlags,
    val onDemandUploadRatePerMinute: Double,
    val onDemandBackoffBase: Double,
    val onDemandBackoffStepDurationSeconds: Int,
)

/** Crashlytics settings JSON transform. */
interface SettingsTransform {
    fun createPolicyFromConfig(timeProvider: TimeProvider, json: JSONObject): CrashSettings
}

/** Crashlytics report: a process's details. */
abstract class ProcessInfo {
    abstract val processName: String
    abstract val pid: Int
    abstract val importance: Int
    abstract val defaultProcess: Boolean
}

/** The value implementation of ProcessInfo. */
class ProcessInfoImpl(
    override val processName: String,
    override val pid: Int,
    override val importance: Int,
    override val defaultProcess: Boolean,
) : ProcessInfo()

/** Builder of ProcessInfo; setMask marks which of pid (1), importance (2) and defaultProcess (4) are set. */
class ProcessInfoBuilder {
    var processName: String? = null
    var pid: Int = 0
    var importance: Int = 0
    var defaultProcess: Boolean = false
    var setMask: Byte = 0

    fun build(): ProcessInfo {
        val name = processName
        if (setMask.toInt() != 7 || name == null) {
            val missing = StringBuilder()
            if (name == null) missing.append(" processName")
            if (setMask.toInt() and 1 == 0) missing.append(" pid")
            if (setMask.toInt() and 2 == 0) missing.append(" importance")
            if (setMask.toInt() and 4 == 0) missing.append(" defaultProcess")
            throw IllegalStateException("Missing required properties:$missing")
        }
        return ProcessInfoImpl(name, pid, importance, defaultProcess)
    }
}

/** Throws the null-property error of an AutoValue builder. */
object NullReporter {
    @JvmStatic
    fun report(message: String) {
        throw NullPointerException(message)
    }
}

/** Crashlytics report: application exit info. */
interface ExtensionData

/** Crashlytics `NativeSessionFileProvider`: the files a native crash session leaves. */
interface NativeFileProvider {
    fun getLocalFile(): File?
    fun getBackingFile(): File?
    fun getConfigFile(): File?
    fun getExtensions(): ExtensionData?
    fun getCacheFile(): File?
    fun getTempFile(): File?
    fun getBackupFile(): File?
}
