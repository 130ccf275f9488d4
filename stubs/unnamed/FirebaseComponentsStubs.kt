// Stand-in for Firebase components/inject (ComponentContainer, Qualified, Provider, Deferred, ComponentFactory, Component, the concurrent qualifiers) and the heartbeat controller, under the names the code uses.
package unnamed

import android.content.Context
import android.os.Trace
import java.io.File
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

/** Firebase `inject.Provider`: hands out a value. */
fun interface ValueProvider {
    fun get(): Any?
}

/** Firebase/javax `Provider<T>`. */
interface ValueSupplier<T> {
    fun get(): T
}

/** A provider of one value (Firebase `Provider` under another name). */
interface ValueResolver {
    fun get(): Any?
}

/** A provider of one instance (Firebase `Provider` under another name). */
interface InstanceProvider {
    fun get(): Any?
}

/** Firebase `Deferred.DeferredHandler`: told once the deferred value's provider is available. */
fun interface ProviderHandler {
    fun onComplete(provider: ValueProvider)
}

/** Firebase `ComponentFactory.create`. */
interface ComponentBuilder {
    fun createComponent(container: DependencyContainer): Any?
}

/** Firebase `ComponentFactory<T>` as used for executor-backed coroutine dispatchers. */
interface ComponentCreator<T> {
    fun createExecutor(container: DependencyContainer): T
}

/** Firebase `ComponentFactory` as used for executor-backed coroutine dispatchers (other spelling). */
interface DependencyFactory {
    fun provideExecutor(container: DependencyContainer): Any?
}

/** Firebase `@Background` executor qualifier. */
annotation class BackgroundQualifier

/** Firebase `@Blocking` executor qualifier. */
annotation class BlockingQualifier

/** Firebase `@Lightweight` executor qualifier. */
annotation class PrimaryExecutorQualifier

/** Firebase `@UiThread` executor qualifier. */
annotation class AlternateExecutorQualifier

/** Firebase `Qualified.Unqualified`: the qualifier of a plain type key. */
annotation class Unqualified

/** Firebase `Qualified<T>`: a type together with its qualifier annotation. */
data class QualifiedKey(val qualifier: Class<*>, val type: Class<*>) {
    companion object {
        @JvmStatic
        fun of(type: Class<*>): QualifiedKey = QualifiedKey(Unqualified::class.java, type)
    }
}

/** kotlinx.coroutines `Executor.asCoroutineDispatcher()`. */
object ExecutorDispatchers {
    @JvmStatic
    fun fromExecutor(executor: Executor): Any = executor.asCoroutineDispatcher()
}

/** Firebase `Deferred<T>`: a provider that may arrive later; handlers run once it is there. */
class DeferredValue(provider: ValueProvider?) {
    private var provider: ValueProvider? = provider
    private val waiting = ArrayList<ProviderHandler>()

    fun whenAvailable(handler: ProviderHandler) {
        val ready = synchronized(this) {
            if (provider == null) waiting.add(handler)
            provider
        }
        if (ready != null) handler.onComplete(ready)
    }
}

/**
 * Firebase `ComponentContainer` (bindings by type or qualified key), merged in this code with Crashlytics'
 * file store (`directory`), its per-session log store and the session reporting coordinator (`create`).
 */
open class DependencyContainer {
    val bindings = HashMap<Any, Any?>()
    var directory: Any? = null

    constructor()

    /** Crashlytics file store: a directory under the app's files. */
    constructor(context: Context) {
        val dir = File(context.filesDir, "crashlytics")
        dir.mkdirs()
        directory = dir
    }

    /** Crashlytics per-session log store, kept in a folder of the file store. */
    constructor(sessionId: String, fileStore: DependencyContainer, workers: TaskContext) {
        directory = File(fileStore.directory as File, sessionId)
    }

    fun get(type: Class<*>): Any? = if (bindings.containsKey(type)) bindings[type] else bindings[QualifiedKey.of(type)]

    fun get(key: QualifiedKey): Any? = bindings[key]

    fun getQualified(key: Any?): Any? = bindings[key]

    fun resolve(key: QualifiedKey): Any? = get(key)

    fun getProvider(type: Class<*>): ValueProvider = ValueProvider { get(type) }

    fun getDeferred(type: Class<*>): DeferredValue =
        DeferredValue(if (bindings.containsKey(type)) getProvider(type) else null)

    fun setOf(key: QualifiedKey): Set<*> = (bindings[key] as? Set<*>) ?: emptySet<Any>()

    companion object {
        /** Crashlytics session reporting coordinator over the given parts (context, ids, stores, settings...). */
        @JvmStatic
        fun create(vararg parts: Any?): DependencyContainer = DependencyContainer()
    }
}

/** Firebase `Component<T>`. */
class ComponentSpec<T>(
    val name: String?,
    val providedTypes: Set<*>,
    val dependencies: Set<*>,
    val instantiation: Int,
    val type: Int,
    val factory: ComponentBuilder,
    val publishedEvents: Set<*>,
) {
    /** Type 1 is a set component (contributes to a set of values). */
    val setComponent: Boolean get() = type == 1
}

/** Firebase component monitor factory: runs the wrapped component's factory inside a trace section. */
class NamedComponentFactory(val name: String, val component: ComponentSpec<*>, val kind: Int) : ComponentBuilder {
    override fun createComponent(container: DependencyContainer): Any? {
        Trace.beginSection(name)
        try {
            return component.factory.createComponent(container)
        } finally {
            Trace.endSection()
        }
    }
}

/** Firebase `UserAgentPublisher`/platform info key. */
interface PlatformInfo

/** Firebase `DefaultHeartBeatController`: heartbeat state per app, written on its executor. */
class HeartbeatController(
    val context: Context,
    val persistenceKey: String,
    val consumers: Set<*>,
    val platformInfo: ValueProvider,
    val executor: Executor,
)
