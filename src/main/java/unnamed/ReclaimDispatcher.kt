/*
 * Routes many unrelated callbacks through one object: a fixed target and a kind byte, set at
 * construction, decide what each interface method does. Each method casts target to the type it
 * expects, and where several behaviours share one method it branches on kind, so a caller must
 * pair each kind with a target of the matching type or the cast throws ClassCastException. The
 * roles cover opening file streams, event-store upkeep, task bridging, a gzip JSON upload over
 * HTTP, mirroring WorkManager progress into a foreground notification, and building Crashlytics or
 * heartbeat components from a dependency container. The largest path, onMethodCall, serves
 * platform-channel calls from MainActivity: it reads arguments, checks permissions and SDK level,
 * touches the shared "reclaim_prefs" preferences, WorkManager and MediaStore, and answers through
 * the CallResult. No state is shared between calls beyond target and kind, so every method can be
 * called in any order.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.work.PeriodicWorkRequest
import com.google.firebase.crashlytics.CrashlyticsRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalviria.app.CompressForegroundService
import com.dalviria.app.CompressWorker
import com.dalviria.app.MainActivity
import com.dalviria.app.MediaMonitorService
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.json.JSONException
import org.json.JSONObject

// One class serves several callback roles; kind selects which behaviour applies.
class ReclaimDispatcher(val target: Any, val kind: Byte) : InputStreamSource, ProviderHandler, GuardedBlock,
    TaskCompleteListener, TaskContinuation, ValueObserver, ReplyCallback, PlatformCallHandler, ComponentBuilder {

    /**
     * Drops the bridge and keeps only the callback as target, so a dispatcher built this way takes
     * the ResultCallback branch of onTaskResult unless kind selects another branch.
     */
    constructor(bridge: TaskBridge, callback: ResultCallback, kind: Byte) : this(callback, kind)

    /**
     * Opens a new stream on every call, so the caller owns it and must close it; a missing or
     * unreadable file makes FileInputStream throw FileNotFoundException here.
     */
    override fun openStream(): InputStream {
        val file = target as File
        return FileInputStream(file)
    }

    /**
     * Once the deferred provider resolves, its value is stored in the holder's component
     * reference, which makes the crash component visible to whoever reads that reference
     * afterwards.
     */
    override fun onComplete(provider: ValueProvider) {
        val holder = target as DeferredComponentHolder

        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
        holder.component.set(provider.get() as CrashComponent)
    }

    /**
     * Kind 23 clears the dropped-event table and stamps the metrics upload time; every other kind
     * asks the event store for contexts and hands each one back to the scheduler. Both paths
     * return null, because the caller only needs the work done.
     */
    override fun execute(): Any? {
        when (kind.toInt()) {
            23 -> {
                val store = (target as UploadScheduler).eventStore as EventStore
                val database: SQLiteDatabase = store.getDatabase()
                // Both statements run in one transaction, so the dropped-event delete and the
                // timestamp update commit together or not at all.
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()


                    // The clock value is concatenated straight into the SQL text, so a clock
                    // reading of 12345 produces "SET last_metrics_upload_ms=12345"; the single
                    // state row is overwritten, not appended.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.currentTime()).execute()

                    database.setTransactionSuccessful()
                } finally {

                    // Without setTransactionSuccessful having run, endTransaction rolls back, so
                    // an exception from either statement leaves the tables as they were.
                    database.endTransaction()
                }
                return null
            }

            else -> {
                val initializer = target as UploadInitializer
                // Runs the store query with SimpleCallback(21) and passes every returned context
                // to schedule with the same arguments 1 and false, so an empty result schedules
                // nothing.
                for (context in (initializer.store as EventStore).runQuery(SimpleCallback(21)) as Iterable<EventContext>) {
                    (initializer.scheduler as TaskContext).schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Either forwards the finished task to a ContinuationTarget through TaskBridge or, in the
     * default case, turns it into a ResultWrapper for a plain ResultCallback.
     */
    override fun onTaskResult(task: PendingTask) {
        when (kind.toInt()) {
            // The kind alone picks the bridge method: these kinds go through deliverResult, while
            // 10 and 13 go through deliverCompletion, both with the same target cast.
            8, 9, 11, 12, 14, 15, 16, 17 -> {
                val continuation = target as ContinuationTarget
                TaskBridge.deliverResult(task, continuation)
            }

            10, 13 -> {
                val continuation = target as ContinuationTarget
                TaskBridge.deliverCompletion(task, continuation)
            }

            else -> {
                val callback = target as ResultCallback
                // A successful task passes its raw result; a failed one passes a Failure, so the
                // callback always receives exactly one ResultWrapper per task.
                if (task.isSuccessful()) {
                    val value = task.getResult()
                    callback.invoke(ResultWrapper(value))
                } else {
                    val error = task.getException()
                    // getException can be null on a failed task, so a generic exception stands in
                    // to keep Failure non-null.
                    val failure = error ?: Exception("Unknown error")
                    val wrapped = Failure(failure)
                    callback.invoke(ResultWrapper(wrapped))
                }
            }
        }
    }

    /**
     * The incoming task is never read: kind 4 returns whatever task the Callable produces, kind 5
     * runs the Runnable and returns an already completed task with a null result, and any other
     * kind releases one count of the latch and returns null.
     */
    override fun callTask(task: PendingTask): Any? {
        when (kind.toInt()) {
            4 -> return (target as Callable<*>).call() as PendingTask
            5 -> {
                (target as Runnable).run()
                return CommonUtils.completedTask(null)
            }

            else -> {
                (target as CountDownLatch).countDown()
                return null
            }
        }
    }

    // Posts the batch as gzip-compressed JSON and maps the HTTP outcome to a send result.
    fun sendRequest(request: TaskContext): SendResult {
        // The request triple carries the URL first, the batch second and an optional API key
        // third.
        val backend = target as HttpBackend

        val url = request.first as URL


        if (Log.isLoggable("TRuntime.CctTransportBackend", Log.INFO)) {
            String.format("Making request to: %s", url)
        }

        // openConnection does not connect yet; the network connection is made when the output
        // stream is first requested below.
        val connection = url.openConnection() as java.net.HttpURLConnection


        // Connecting may take up to 30 seconds, while a single read may wait up to 130 seconds, so
        // a slow server reply does not fail the upload early.
        connection.connectTimeout = 30000
        connection.readTimeout = 130000
        connection.doOutput = true
        // Automatic redirects are off so that 301, 302 and 307 come back to this method, which
        // returns the Location URL to the caller instead of re-sending the body itself.
        connection.instanceFollowRedirects = false

        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        // The body is gzip-compressed JSON, and a gzip reply is accepted and decompressed below.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")

        // When the key is null the header is simply left out.
        val apiKey = request.third as String?


        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }


        // Unreachable hosts count as server errors (500), encoding and other I/O failures as bad requests (400).
        try {
            // The use blocks close the gzip stream before the connection stream, so the gzip
            // trailer is written and the body is complete before the response code is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.encoder

                    val batch = request.second as BatchedRequest


                    val writer = java.io.BufferedWriter(java.io.OutputStreamWriter(stream))
                    val config = encoder.value as JsonEncoderConfig

                    // A new JSON encoder is built per request from the backend's configured object
                    // encoders, value encoders, fallback encoder and null-handling flag, writing
                    // through a buffered writer into the gzip stream.
                    val jsonEncoder = JsonStreamEncoder(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )

                    jsonEncoder.write(batch)
                    jsonEncoder.finish()

                    // The buffered writer is never closed itself, so this flush is what moves the
                    // last buffered characters into the gzip stream before it is closed; without
                    // it the tail of the JSON would be lost.
                    jsonEncoder.writer.flush()
                }
            }
        } catch (e: java.net.ConnectException) {
            Log.isLoggable("TRuntime.CctTransportBackend", Log.ERROR)
            return SendResult(500, null, 0L)
        } catch (e: java.net.UnknownHostException) {
            Log.isLoggable("TRuntime.CctTransportBackend", Log.ERROR)
            return SendResult(500, null, 0L)
        } catch (e: EncodingFailure) {
            Log.isLoggable("TRuntime.CctTransportBackend", Log.ERROR)
            return SendResult(400, null, 0L)
        } catch (e: IOException) {
            Log.isLoggable("TRuntime.CctTransportBackend", Log.ERROR)
            return SendResult(400, null, 0L)
        }


        // Reading the code waits for the server; an IOException here is outside the try above, so
        // it propagates to the caller instead of becoming a 400 or 500 result.
        val responseCode = connection.responseCode

        if (Log.isLoggable("TRuntime.CctTransportBackend", Log.INFO)) {
            String.format("Status Code: %d", responseCode)
        }

        TaskHelpers.debugLog(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")

        TaskHelpers.debugLog(
            connection.getHeaderField("Content-Encoding"),
            "CctTransportBackend",
            "Content-Encoding: %s"
        )



        // Any non-redirect status other than 200 is returned as is, with no redirect URL and zero
        // wait, so the caller decides on retry from the code alone.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return SendResult(responseCode, null, 0L)
            }


            val inputStream = connection.inputStream
            return inputStream.use { raw ->
                val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(raw)
                } else {
                    raw
                }
                stream.use { body ->
                    val waitMillis = UploadResponse.fromJson(BufferedReader(InputStreamReader(body))).waitMillis
                    SendResult(responseCode, null, waitMillis)
                }
            }
        }

        // Only 301, 302 and 307 reach this point, and the Location header becomes the URL the
        // caller should send the batch to next.
        val headerField = connection.getHeaderField("Location")

        return SendResult(responseCode, URL(headerField), 0L)
    }

    /**
     * Receives the latest WorkInfo list and reacts only to the entry whose id matches the
     * service's workId; a list without that id changes nothing.
     */
    override fun updateNotification(value: Any?) {

        val service = target as CompressForegroundService
        val flags = CompressForegroundService.NONE


        val status = (value as List<androidx.work.WorkInfo>).firstOrNull { it.id == service.workId }
        if (status != null) {

            val ordinal = status.state.ordinal
            // WorkInfo.State ordinal 1 is RUNNING, so progress is shown; ordinals 2, 3 and 5 are
            // SUCCEEDED, FAILED and CANCELLED, which post a ServiceAction to the main handler,
            // while ENQUEUED and BLOCKED are ignored.
            if (ordinal == 1) {


                val progress = status.progress
                // "scanned" is preferred, with "processed" and then 0 as fallbacks; progress data
                // holding processed 12 and total 40 but no scanned key yields processed 12 of 40.
                val processed = progress.getInt("scanned", progress.getInt("processed", 0))
                val compressed = progress.getInt("compressed", 0)
                val total = progress.getInt("total", 0)
                val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // The notification is rebuilt from the processed, total and compressed counts on
                // every RUNNING update.
                val notification: Notification = service.buildNotification(processed, total, compressed)
                manager.notify(CompressForegroundService.NOTIFICATION_ID, notification)

                // Calling startForeground again with the same id updates the foreground
                // notification in place and keeps the service in the foreground with the data-sync
                // type; this three-argument overload needs API 29 or later.
                service.startForeground(CompressForegroundService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else if (ordinal == 2 || ordinal == 3 || ordinal == 5) {
                service.mainHandler.post(ServiceAction(service, 2))
            }
        }
    }

    /**
     * Reads the "handled" flag from a JSON reply and passes it to the HandledCallback held by the
     * outer dispatcher.
     */
    override fun onHandledResult(reply: Any?) {
        val outer = target as ReclaimDispatcher

        // Defaults to false, so a null reply or a reply without a boolean "handled" value is
        // reported as not handled.
        var handled = false


        if (reply != null) {
            try {
                handled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                // A JSONException, for a missing key or a value that is not a boolean, is
                // swallowed, leaving handled false.
                e.toString()
            }
        }


        (outer.target as HandledCallback).onHandled(handled)
    }

    /**
     * Kind 3 builds a FirebaseCrashlytics instance and returns it, or null when the build ID check
     * fails or package info cannot be read; every other kind returns a HeartbeatController built
     * from the container.
     */
    override fun createComponent(container: DependencyContainer): Any? {
        var crashlytics: FirebaseCrashlytics? = null

        when (kind.toInt()) {
            3 -> {
                val registrar = target as CrashlyticsRegistrar

                // The start time is kept so the total build time can be compared against 16 ms at
                // the end.
                val startMillis = System.currentTimeMillis()
                val app = container.get(AppInstance::class.java) as AppInstance
                val installations = container.get(InstallationIdProvider::class.java) as InstallationIdProvider


                val nativeDeferred = container.getDeferred(CrashComponent::class.java)
                val analyticsDeferred = container.getDeferred(AnalyticsConnector::class.java)
                val sessionDeferred = container.getDeferred(SessionSubscriber::class.java)

                // The three executors are looked up by the registrar's qualifier keys; the first
                // two feed the worker pair, and the third runs the settings continuation.
                val primaryExecutor = container.getQualified(registrar.a) as ExecutorService
                val secondaryExecutor = container.getQualified(registrar.b) as ExecutorService
                val callbackExecutor = container.getQualified(registrar.c) as ExecutorService


                // checkNotDeleted guards each read from the app instance, here before its context
                // is used.
                app.checkNotDeleted()
                val context = app.context
                val packageName = context.packageName


                val workers = TaskContext(primaryExecutor, secondaryExecutor)
                val fileStore = DependencyContainer(context)
                val arbiter = DataCollectionArbiter(app)
                // Identity, data-collection arbiter and session collector are shared by the core,
                // the settings and the reporting objects created below, so they are built once
                // here.
                val idManager = IdentityManager(context, packageName, installations, arbiter)


                val nativeHolder = DeferredComponentHolder(nativeDeferred)
                val analytics = AnalyticsBridge(analyticsDeferred)
                val sessionCollector = SessionCollector(arbiter, fileStore)

                val dependencies = SessionDependencies.INSTANCE


                val subscriberName = SubscriberName.CRASHLYTICS
                val sameDependencies = SessionDependencies.INSTANCE

                // The session collector registers as the Crashlytics subscriber only if no
                // subscriber is set yet; counting the latch down then releases anything waiting
                // for that subscriber, while a second registration leaves the first one in place.
                val dependency = SessionDependencies.dependencyFor(subscriberName)
                if (dependency.subscriber != null) {
                    subscriberName.toString()
                } else {

                    dependency.subscriber = sessionCollector
                    subscriberName.toString()
                    dependency.latch.countDown()
                }


                // Session events are read through a wrapper around the deferred session
                // subscriber.
                val sessionWrapper = DeferredWrapper(sessionDeferred, 20)


                // Breadcrumbs and analytics events both go through forwarders on the same
                // analytics bridge.
                val breadcrumbSource = AnalyticsForwarder(analytics)
                val eventListener = AnalyticsForwarder(analytics)


                val core = CrashCore(
                    app,
                    idManager,
                    nativeHolder,
                    arbiter,
                    breadcrumbSource,
                    eventListener,
                    fileStore,
                    sessionCollector,
                    sessionWrapper,
                    workers
                )


                val coreWorkers = core.workers

                app.checkNotDeleted()
                val appId = app.options.applicationId


                // The newer mapping resource name is tried first and the legacy build_id name only
                // when it resolves to 0; if both are 0 the mapping file id is null.
                var mappingResId = MiscUtils.getResourceId(
                    context,
                    "com.google.firebase.crashlytics.mapping_file_id",
                    "string"
                )
                if (mappingResId == 0) {
                    mappingResId = MiscUtils.getResourceId(
                        context,
                        "com.crashlytics.android.build_id",
                        "string"
                    )
                }

                val mappingFileId: String? = if (mappingResId != 0) {
                    context.resources.getString(mappingResId)
                } else {
                    null
                }


                val list = ArrayList<BuildIdInfo>()

                val libsResId = MiscUtils.getResourceId(
                    context,
                    "com.google.firebase.crashlytics.build_ids_lib",
                    "array"
                )
                val archResId = MiscUtils.getResourceId(
                    context,
                    "com.google.firebase.crashlytics.build_ids_arch",
                    "array"
                )
                val buildIdResId = MiscUtils.getResourceId(
                    context,
                    "com.google.firebase.crashlytics.build_ids_build_id",
                    "array"
                )
                // Native build IDs are read only when all three arrays exist; if any id is 0 the
                // list stays empty.
                if (libsResId != 0 && archResId != 0 && buildIdResId != 0) {
                    val libs = context.resources.getStringArray(libsResId)
                    val archs = context.resources.getStringArray(archResId)
                    val buildIds = context.resources.getStringArray(buildIdResId)

                    // Mismatched lengths also leave the list empty, for example 3 libraries, 3
                    // architectures and 2 build IDs give no entries at all.
                    if (libs.size != buildIds.size || archs.size != buildIds.size) {
                        String.format(
                            "Lengths did not match: %d %d %d",
                            libs.size,
                            archs.size,
                            buildIds.size
                        )
                        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                    } else {

                        // Entries are paired by index, so libs[1], archs[1] and buildIds[1] form
                        // the second BuildIdInfo.
                        for (i in buildIds.indices) {


                            val lib = libs[i]

                            val arch = archs[i]

                            val buildIdValue = buildIds[i]

                            list.add(BuildIdInfo(lib, arch, buildIdValue))
                        }
                    }
                } else {
                    String.format(
                        "Could not find resources: %d %d %d",
                        libsResId,
                        archResId,
                        buildIdResId
                    )
                    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                }

                Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                for (item in list) {


                    val libraryName = item.libraryName
                    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                }


                val extras = DataHolder(context, 14)


                // getPackageInfo throws NameNotFoundException if the package cannot be found; that
                // catch skips everything below, so the method returns null.
                try {
                    val appPackageName = context.packageName
                    val appInstaller = idManager.installerPackageName()
                    val packageInfo = context.packageManager.getPackageInfo(appPackageName, 0)

                    // longVersionCode needs API 28 or later; a missing versionName becomes "0.0",
                    // which is also used as the display version in the settings request.
                    val versionCode = packageInfo.longVersionCode.toString()
                    val versionName = packageInfo.versionName
                    val displayVersion = versionName ?: "0.0"
                    val appData = SettingsBundle(
                        appId,
                        mappingFileId,
                        list,
                        appInstaller,
                        appPackageName,
                        versionCode,
                        displayVersion,
                        extras
                    )
                    Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
                    val requestFactory = HttpRequestFactory(2)
                    val settingsInstaller = idManager.installerPackageName()
                    val clock = SimpleStrategy(18)
                    val parser = WrappedStrategy(clock, 24)
                    val cache = DeferredWrapper(fileStore)
                    val locale = Locale.US

                    // The settings URL embeds the application id between a fixed prefix and
                    // "/settings".
                    val settingsUrl = Values.concat(
                        "https://firebase-settings.crashlytics.com/spi/v2/platforms/android/gmp/",
                        appId,
                        "/settings"
                    )
                    val settingsClient = SettingsClient(settingsUrl, requestFactory)


                    val manufacturer = Build.MANUFACTURER
                    val invalidChars = IdentityManager.INVALID_CHARS

                    // Manufacturer and model are each stripped of characters matching the
                    // INVALID_CHARS regex and joined with a slash; OS build and release are
                    // cleaned the same way.
                    val deviceModel =
                        Regex(invalidChars).replace(manufacturer, "") + "/" + Regex(invalidChars).replace(Build.MODEL, "")
                    val osBuild = Regex(invalidChars).replace(Build.VERSION.INCREMENTAL, "")
                    val osVersion = Regex(invalidChars).replace(Build.VERSION.RELEASE, "")
                    var mappingResIdAgain = MiscUtils.getResourceId(
                        context,
                        "com.google.firebase.crashlytics.mapping_file_id",
                        "string"
                    )
                    if (mappingResIdAgain == 0) {
                        mappingResIdAgain = MiscUtils.getResourceId(
                            context,
                            "com.crashlytics.android.build_id",
                            "string"
                        )
                    }
                    // The instance id hashes up to four parts: mapping id, app id, display version
                    // and version code.
                    val parts = arrayOf(
                        if (mappingResIdAgain != 0) context.resources.getString(mappingResIdAgain) else null,
                        appId,
                        displayVersion,
                        versionCode
                    )
                    val normalized = ArrayList<String>()

                    // Each non-null part loses its dashes and is lowercased, then the parts are
                    // sorted and concatenated; "ab-C", "1:2", "0.0" and "5" become "0.0", "1:2",
                    // "5", "abc" and join to "0.01:25abc" before SHA-1 hashing.
                    for (i1 in 0..3) {
                        val part = parts[i1]
                        if (part != null) {
                            normalized.add(part.replace("-", "").lowercase(Locale.US))
                        }
                    }
                    Collections.sort(normalized)
                    val builder = StringBuilder()


                    for (item in normalized) {
                        builder.append(item)
                    }
                    val joined = builder.toString()
                    // With no usable parts the joined string is empty and the instance id is null.
                    val instanceId = if (joined.isNotEmpty()) {
                        MiscUtils.sha1Hex(joined)
                    } else {
                        null
                    }
                    // The mechanism code is 4 when an installer package is known and 1 otherwise.
                    val mechanism = Values.mechanismCode(if (settingsInstaller != null) 4 else 1)
                    val settingsRequest = SettingsRequest(
                        appId,
                        deviceModel,
                        osBuild,
                        osVersion,
                        idManager,
                        instanceId,
                        displayVersion,
                        versionCode,
                        mechanism
                    )
                    // The settings object holds the request, clock, parser, file cache, HTTP
                    // client and arbiter, and exposes its current settings and a pending settings
                    // task through two atomic references.
                    val settings = SettingsBundle(context, settingsRequest, clock, parser, cache, settingsClient, arbiter)

                    val taskRef = settings.taskRef as AtomicReference<*>
                    val settingsRef = settings.settingsRef as AtomicReference<Any?>
                    val settingsTask: PendingTask


                    // Reuse cached settings only when they belong to the same app instance.
                    val cachedSettings =
                        if ((settings.context as Context).getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).getString(
                                "existing_instance_identifier",
                                ""
                            ) == (settings.payload as SettingsRequest).instanceId
                        ) {
                            settings.loadCached(1)
                        } else {
                            null
                        }

                    // When cached settings match this instance, both the reference and the task
                    // source get them and no fetch is started, so the settings task is already
                    // complete.
                    if (cachedSettings != null) {
                        settingsRef.set(cachedSettings)
                        (taskRef.get() as TaskSource).trySetResult(cachedSettings)
                        settingsTask = CommonUtils.completedTask(null)
                    } else {
                        // Without a match, any cached settings accepted by loadCached(3) are
                        // published first so readers have values at once, while a fresh fetch is
                        // still made below.
                        val expiredSettings = settings.loadCached(3)
                        if (expiredSettings != null) {
                            settingsRef.set(expiredSettings)
                            (taskRef.get() as TaskSource).trySetResult(expiredSettings)
                        }

                        val settingsArbiter = settings.arbiter as DataCollectionArbiter
                        val left = (settingsArbiter.primarySource as TaskSource).task

                        // The secondary task is read under the arbiter's lock; the primary one is
                        // read without it.
                        val right = synchronized(settingsArbiter.lock) {
                            (settingsArbiter.secondarySource as TaskSource).task
                        }

                        // The fetch runs on the worker queue only after both arbiter tasks
                        // succeed.
                        settingsTask = TaskHelpers.whenAll(left, right)
                            .onSuccessTask(workers.first as WorkerQueue, SettingsFetch(settings, workers, 18, false))
                    }



                    // Whatever settings path was taken, its completion is observed on the callback
                    // executor.
                    settingsTask.continueWith(callbackExecutor, SimpleCallback(1))

                    val unit = TimeUnit.SECONDS


                    val coreFileStore = core.fileStore
                    val coreContext = core.context

                    // RequireBuildId is read from the newer key, with the legacy key as its
                    // default and true as the final default.
                    val requireBuildId = MiscUtils.getBooleanResource(
                        coreContext, "com.google.firebase.crashlytics.RequireBuildId",
                        MiscUtils.getBooleanResource(
                            coreContext,
                            "com.crashlytics.RequireBuildId",
                            true
                        )
                    )


                    val buildId = appData.payload as String?


                    if (!requireBuildId) {
                        Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
                    } else if (TextUtils.isEmpty(buildId)) {
                        SimpleCallback.logError("The Crashlytics build ID is missing. This occurs when the Crashlytics Gradle plugin is missing from your app's build configuration. Please review the Firebase Crashlytics onboarding instructions at https://firebase.google.com/docs/crashlytics/get-started?platform=android#add-plugin")

                        return crashlytics
                    }


                    // One session id is created here and shared by the log store, the controller
                    // task and the optional session open below.
                    val sessionId = SessionId().value

                    // Set when the remaining start-up work should run on the worker queue instead of waiting here.
                    var finishInBackground = false

                    try {


                        // Both markers are named files inside the core's file store.
                        core.crashMarker =
                            DataHolder("crash_marker", coreFileStore, 11)


                        core.initializationMarker =
                            DataHolder("initialization_marker", coreFileStore, 11)


                        // Logs and custom keys are stored per session, and the trimmer applies a
                        // single trimming strategy.
                        val logStore = DependencyContainer(sessionId, coreFileStore, coreWorkers)

                        val keysStore = DataHolder(coreFileStore)

                        val strategies = arrayOf<TrimmingStrategy>(SimpleStrategy(11))

                        val trimmer = DataHolder(strategies)
                        val remoteConfig = core.remoteConfig.first as DeferredValue


                        remoteConfig.whenAvailable(SimpleCallback(16))


                        // The reporting coordinator combines the stores, settings, native holder,
                        // session collector and workers, and is handed to the controller built
                        // next.
                        val reportingCoordinator = DependencyContainer.create(
                            core.context,
                            core.identity,
                            core.fileStore,
                            appData,
                            keysStore,
                            logStore,
                            trimmer,
                            settings,
                            core.nativeHolder,
                            core.sessionCollector,
                            core.workers
                        )
                        core.controller =
                            CrashController(
                                core.context,
                                core.identity,
                                core.arbiter,
                                core.fileStore,
                                core.crashMarker,
                                appData,
                                logStore,
                                keysStore,
                                reportingCoordinator,
                                core.analyticsEvents,
                                core.breadcrumbSource,
                                core.sessionCollector,
                                core.workers
                            )


                        val marker = core.initializationMarker
                        val markerStore =
                            marker.primary as DependencyContainer
                        val markerName =
                            marker.secondary as String
                        val markerDir = markerStore.directory as File
                        // Whether the initialization marker file already exists decides below
                        // whether start-up finishes here or on the worker queue.
                        val exists =
                            File(markerDir, markerName).exists()


                        // The previous-crash check runs on the worker queue and is waited for at
                        // most 3 seconds; a timeout or any failure counts as no crash.
                        val future =
                            (coreWorkers.first as WorkerQueue).executor.submit(CoreTask(core, 0))

                        try {
                            val crashed: Boolean? = future.get(
                                3L,
                                unit
                            ) as Boolean?
                            core.didCrashOnPreviousRun = crashed == true
                        } catch (e1: Exception) {
                            core.didCrashOnPreviousRun = false
                        }


                        val controller = core.controller

                        // The previous default handler is captured before replacement and passed
                        // to the CrashHandler.
                        val defaultUncaughtExceptionHandler =
                            Thread.getDefaultUncaughtExceptionHandler()


                        controller.settingsProvider = settings
                        (controller.workers.first as WorkerQueue).submit(
                            ControllerTask(controller, sessionId, 6)
                        )

                        val crashCallback = CallbackHolder(controller, 3)
                        val nativeProxy = controller.nativeProxy
                        val handler =
                            CrashHandler(
                                crashCallback,
                                settings,
                                defaultUncaughtExceptionHandler,
                                nativeProxy
                            )
                        controller.uncaughtHandler = handler
                        // From here on uncaught exceptions on every thread go to the CrashHandler.
                        Thread.setDefaultUncaughtExceptionHandler(handler)


                        if (Build.VERSION.SDK_INT >= 37) {
                            core.controller.openSession(sessionId)
                        }

                        // An absent marker sends start-up to the background; a present marker does
                        // the same only when the network permission is granted and no connected or
                        // connecting network is found.
                        if (!exists) {
                            finishInBackground = true
                        } else {
                            if (coreContext.checkCallingOrSelfPermission(
                                    "android.permission.ACCESS_NETWORK_STATE"
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                val activeNetworkInfo =
                                    (coreContext.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                                if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
                                    finishInBackground = true
                                }
                            }
                            if (!finishInBackground) {
                                Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)


                                // Otherwise start-up runs on the worker queue while this thread
                                // waits up to 3 seconds; a timeout or execution failure is ignored
                                // and the work keeps running.
                                val initFuture =
                                    (coreWorkers.first as WorkerQueue).executor.submit(
                                        CoreInitTask(core, settings, 1)
                                    )
                                Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)

                                try {
                                    initFuture.get(
                                        3L,
                                        unit
                                    )
                                } catch (e1: InterruptedException) {
                                    // Restoring the interrupt flag lets callers higher up still
                                    // see that the thread was interrupted.
                                    Thread.currentThread().interrupt()
                                } catch (e2: ExecutionException) {

                                } catch (e2: TimeoutException) {

                                }
                            }
                        }
                    } catch (e: Exception) {

                        // Any setup exception clears the controller, but the FirebaseCrashlytics
                        // instance is still created below around the core.
                        core.controller = null
                    }

                    // Background start-up uses CoreInitTask with 0, while the synchronous path
                    // above uses 1.
                    if (finishInBackground) {
                        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                        (coreWorkers.first as WorkerQueue).submit(
                            CoreInitTask(core, settings, 0)
                        )
                    }

                    crashlytics = FirebaseCrashlytics(
                        core
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                }

                // The elapsed time is compared against 16 ms.
                val elapsed = System.currentTimeMillis() - startMillis
                if (elapsed > 16) {
                    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                }
            }

            else -> {
                // The target is the qualifier key that selects the executor for the heartbeat
                // controller.
                val qualified = target as QualifiedKey


                val context = container.get(Context::class.java) as Context
                val persistenceKey = (container.get(AppInstance::class.java) as AppInstance).persistenceKey()
                // Consumers are the set of all AndroidHelper registrations, and platform info is
                // fetched lazily through a provider.
                val consumers = container.setOf(
                    QualifiedKey.of(
                        AndroidHelper::class.java
                    )
                )
                val platformInfo = container.getProvider(PlatformInfo::class.java)
                val executor = container.getQualified(qualified) as Executor

                return HeartbeatController(
                    context,
                    persistenceKey,
                    consumers,
                    platformInfo,
                    executor
                )
            }
        }
        return crashlytics
    }

    /**
     * Dispatches on the method name in call.primary; each known branch replies once through result
     * or passes result to a worker thread and returns, and only unknown names reach notImplemented
     * at the end.
     */
    override fun onMethodCall(call: DataHolder, result: CallResult) {

        val activity = target as MainActivity

        // Empty unless startBackgroundScan supplies folders; getExcludedFolders also uses it as
        // its default.
        var selectedFolders: Set<String> = emptySet()


        val applicationContext = activity.applicationContext


        when (call.primary as String) {


            "compressPreview" -> {
                // A missing quality falls back to 45 and is passed on without clamping, unlike
                // setCompressionQuality.
                val integer = call.argument("qualityPercent") as Int?

                val quality = integer ?: 45
                val preview = PreviewTask(applicationContext, quality, activity, result)


                // The preview runs on a new thread that receives result, so no reply is sent here.
                Thread(preview).start()
                return
            }


            "stopBackgroundScan" -> {
                // Both the periodic and the one-shot unique works are cancelled and stored
                // progress is cleared before replying true.
                val periodicScheduler = WorkScheduler.getInstance(applicationContext)
                periodicScheduler.cancelUniqueWork("reclaim_compress_periodic")
                val nowScheduler = WorkScheduler.getInstance(applicationContext)
                nowScheduler.cancelUniqueWork("reclaim_compress_now")
                ScanProgressStore.clear(applicationContext)
                result.success(true)
                return
            }


            "startBackgroundScan" -> {


                // A missing folders argument leaves the selection empty.
                val list = call.argument("folders") as List<*>?
                if (list != null) {
                    selectedFolders = (list as List<String>).toSet()
                }


                // Active work is checked before any permission check, so the BUSY test below can
                // use it.
                val running = ReclaimComponents.hasActiveWork(applicationContext)

                if (!Checks.hasMediaAccess(applicationContext)) {
                    result.error(
                        null,
                        "PERMISSION",
                        "Photo access is required to scan gallery images"
                    )
                    return
                }


                // A running scan blocks only an unrestricted request; a request with selected
                // folders goes ahead even while work is active.
                if (running && selectedFolders.isEmpty()) {
                    result.error(null, "BUSY", "A compression scan is already running")
                    return
                }


                val sdkInt = Build.VERSION.SDK_INT

                // On API 31 and later both media management access and ACCESS_MEDIA_LOCATION are
                // required, each with its own error code.
                if (sdkInt >= 31) {
                    if (!CommonUtils.hasMediaManagementAccess(applicationContext)) {
                        result.error(
                            null,
                            "MEDIA_MANAGEMENT_REQUIRED",
                            "Media management access is required before compression can start"
                        )
                        return
                    }


                    if (androidx.core.content.ContextCompat.checkSelfPermission(
                            applicationContext,
                            "android.permission.ACCESS_MEDIA_LOCATION"
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        result.error(
                            null,
                            "MEDIA_LOCATION_REQUIRED",
                            "Allow photo metadata access before compression"
                        )
                        return
                    }
                }

                // On API 30 and later, progress is marked started only for a fresh scan and
                // ScanStarter runs on a new thread holding result; below 30 the scan service is
                // started directly and true is returned at once.
                if (sdkInt >= 30) {
                    if (!running) {
                        ScanProgressStore.markStarted(applicationContext)
                    }

                    val starter =
                        ScanStarter(activity, applicationContext, selectedFolders, running, result)


                    Thread(starter).start()
                    return
                } else {
                    val flags = CompressForegroundService.NONE

                    ReclaimComponents.startScanServiceDefaults(
                        applicationContext,
                        selectedFolders,
                        4
                    )
                    result.success(true)
                    return
                }
            }

            "getScanProgress" -> {
                val state = ScanProgressStore.state

                // Replies with whatever progress ScanProgressStore reads for this context.
                result.success(ScanProgressStore.read(applicationContext))
                return
            }


            "setCompressionQuality" -> {
                val integer = call.argument("qualityPercent") as Int?

                val quality = integer ?: 45

                // The stored quality is clamped to 20..70, so 90 is saved as 70, 10 as 20, and a
                // missing argument as 45.
                applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
                    .putInt(
                        "compression_quality_percent",
                        quality.coerceIn(20, 70)
                    ).apply()
                result.success(true)
                return
            }


            "getCompressionQuality" -> {
                // Reads the same key, with 45 when nothing was stored.
                val quality =
                    applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE)
                        .getInt("compression_quality_percent", 45)

                result.success(quality)
                return
            }


            "setExcludedFolders" -> {
                val folders = call.argument("folders") as List<*>?

                val folderList = folders ?: emptyList<String>()

                // A missing list stores an empty set; duplicate folder names collapse into one
                // entry.
                applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
                    .putStringSet(
                        "excluded_folders",
                        (folderList as List<String>).toSet()
                    ).apply()
                result.success(true)
                return
            }


            "getExcludedFolders" -> {
                // The default is the empty selection, so a device with nothing saved replies with
                // an empty list.
                val stringSet =
                    applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE)
                        .getStringSet("excluded_folders", selectedFolders)


                result.success((stringSet ?: selectedFolders).toList())
                return
            }


            "getAndroidSdk" -> {
                val sdk = Build.VERSION.SDK_INT

                result.success(sdk)
                return
            }


            "listPhotoFolders" -> {
                val linkedHashMap = LinkedHashMap<String, Int>()

                // Queries external files whose media_type is 1, the MediaStore image type, reading
                // only relative_path; a null cursor gives an empty reply.
                val query = applicationContext.contentResolver.query(
                    MediaStore.Files.getContentUri("external"),
                    arrayOf("relative_path"),
                    "media_type = ?",
                    arrayOf("1"),
                    null
                )
                if (query != null) {


                    // Count images per folder, keyed by relative path without trailing slashes.
                    query.use {
                        val columnIndexOrThrow =
                            query.getColumnIndexOrThrow("relative_path")
                        while (query.moveToNext()) {
                            val path = query.getString(columnIndexOrThrow)


                            if (path != null) {
                                // Trailing slashes are removed, so "DCIM/Camera/" is counted as
                                // "DCIM/Camera", and paths that become empty are skipped.
                                val folder =
                                    path.trimEnd('/')

                                if (folder.isNotEmpty()) {
                                    val integer = linkedHashMap[folder]
                                    linkedHashMap[folder] = (integer ?: 0) + 1
                                }
                            }
                        }
                    }
                }

                val iterable = linkedHashMap.entries.sortedWith(
                    EntryComparator(0)
                )
                // The list is presized from the sorted entries.
                val capacity = iterable.size
                val list = ArrayList<Any?>(capacity)

                for (entry in iterable) {


                    var name = entry.key
                    val integer = entry.value

                    // The full path is kept under "path", and "name" is its last segment, so
                    // "DCIM/Camera" yields name "Camera" while a path without a slash stays whole.
                    val pathPair = "path" to name
                    val slash =
                        name.lastIndexOf('/')
                    if (slash != -1) {
                        name = name.substring(slash + 1, name.length)
                    }

                    list.add(
                        mapOf(pathPair, "name" to name, "count" to integer)
                    )
                }

                result.success(list)
                return
            }


            "getStats" -> {
                val helper =
                    AndroidHelper.RECLAIM_STATS
                val zero: Long = 0L

                // Only rows that shrank count: a row going from 500 to 300 bytes adds 1 to count
                // and 200 to saved, while one going from 200 to 250 adds nothing; COALESCE turns
                // an empty table into zeros.
                val cursor = helper.getReclaimDatabase(applicationContext).rawQuery(
                    "SELECT\n    COALESCE(SUM(CASE WHEN bytes_before > bytes_after THEN 1 ELSE 0 END), 0) as count,\n    COALESCE(SUM(CASE WHEN bytes_before > bytes_after THEN bytes_before - bytes_after ELSE 0 END), 0) as saved,\n    COALESCE(MAX(compressed_at), 0) as last_run\nFROM compressed_assets",
                    null
                )

                val map = cursor.use {
                    // If the cursor has no row, all three values are reported as zero.
                    if (!cursor.moveToFirst()) {
                        mapOf(
                            "count" to zero,
                            "bytesSaved" to zero,
                            "lastRun" to zero
                        )
                    } else {


                        val lastScanAt =
                            applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE)
                                .getLong("last_scan_at", zero)


                        // lastRun is the later of the newest compressed_at and the stored
                        // last_scan_at, so a scan that compressed nothing still updates it.
                        val pairs = arrayOf(
                            "count" to cursor.getInt(0),
                            "bytesSaved" to cursor.getLong(1),
                            "lastRun" to Math.max(cursor.getLong(2), lastScanAt)
                        )


                        mapOf(*pairs)
                    }
                }


                result.success(map)
                return
            }


            "isMediaManagementAccess" -> {

                result.success(CommonUtils.hasMediaManagementAccess(applicationContext))
                return
            }


            "openMediaManagementSettings" -> {
                // The media management settings screen only exists from API 31, yet true is
                // returned on every version.
                if (Build.VERSION.SDK_INT >= 31) {
                    val intent = Intent("android.settings.REQUEST_MANAGE_MEDIA")
                    intent.data = Uri.parse("package:" + applicationContext.packageName)
                    activity.startActivity(intent)
                }


                result.success(true)
                return
            }


            "setAutoCompress" -> {
                // A missing argument enables auto-compress; the choice is saved before scheduling
                // changes.
                val enabled = call.argument("enabled") as Boolean?


                val booleanValue = enabled ?: true


                applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean(
                        "auto_compress",
                        booleanValue
                    ).apply()


                if (booleanValue) {


                    // Six-hour periodic work with a flex window clamped between five minutes and the interval.
                    val builder = PeriodicRequestBuilder(
                        CompressWorker::class.java,
                        1
                    )
                    val spec = builder.spec
                    // 21600000 ms is six hours; coerceIn leaves it at six hours because it lies
                    // inside the 5-minute to 6-hour range.
                    spec.intervalMillis = 21600000L
                    spec.flexMillis =
                        21600000L.coerceIn(300000L, 21600000L)

                    // The six-hour initial delay keeps the first periodic run from starting right
                    // after enabling.
                    builder.spec.initialDelayMillis = 21600000L

                    // Throws when adding the delay to the current time would overflow a Long.
                    if (Long.MAX_VALUE - System.currentTimeMillis() <= builder.spec.initialDelayMillis) {
                        throw IllegalArgumentException("The given initial delay is too large and will cause an overflow!")
                    }


                    val request = builder.build() as PeriodicWorkRequest


                    val scheduler = WorkScheduler.getInstance(applicationContext)

                    // WorkManager's unique periodic enqueue (UPDATE policy) runs on its serial executor.
                    scheduler.enqueueUniquePeriodicWork(
                        "reclaim_compress_periodic",
                        androidx.work.ExistingPeriodicWorkPolicy.UPDATE,
                        request
                    )


                    // The media monitor starts only with media management access;
                    // startForegroundService expects the service to call startForeground soon
                    // after it starts.
                    if (CommonUtils.hasMediaManagementAccess(applicationContext)) {
                        val flags = MediaMonitorService.NONE
                        applicationContext.startForegroundService(
                            Intent(
                                applicationContext,
                                MediaMonitorService::class.java
                            )
                        )
                    }
                } else {
                    // Disabling cancels only the periodic work, not a one-shot scan, and stops the
                    // monitor service.
                    val scheduler = WorkScheduler.getInstance(applicationContext)
                    scheduler.cancelUniqueWork("reclaim_compress_periodic")
                    val flags = MediaMonitorService.NONE
                    applicationContext.stopService(
                        Intent(
                            applicationContext,
                            MediaMonitorService::class.java
                        )
                    )
                }

                result.success(true)
                return
            }


            "isBatteryOptimizationExempt" -> {
                val systemService =
                    applicationContext.getSystemService("power") as PowerManager


                // Replies with whether the power manager lists this package as exempt from battery
                // optimization.
                result.success(
                    systemService.isIgnoringBatteryOptimizations(applicationContext.packageName)
                )
                return
            }


            "openBatterySettings" -> {
                // Opens the system prompt for this package and replies true without waiting for
                // the user's choice.
                val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                intent.data = Uri.parse("package:" + applicationContext.packageName)
                activity.startActivity(intent)


                result.success(true)
                return
            }


            else -> {}
        }
        // Reached only by method names no branch matches, since every matched branch returns
        // first.
        result.notImplemented()
    }

}
