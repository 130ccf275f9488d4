// Stand-in for Play-services tasks (Task, TaskCompletionSource, Tasks, continuations, listeners) and datatransport's debug log helper, under the names the code uses.
package unnamed

import android.util.Log
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

/** gms `OnCompleteListener`. */
interface TaskCompleteListener {
    fun onTaskResult(task: PendingTask)
}

/** gms `Continuation.then`. */
interface TaskContinuation {
    fun callTask(task: PendingTask): Any?
}

/** gms `SuccessContinuation.then`: the next task from a successful result. */
fun interface SuccessTask {
    fun then(value: Any?): PendingTask
}

/** gms `SuccessContinuation<T, R>` as this code names it. */
interface ResultContinuation<T, R> {
    fun acknowledge(result: T?): TaskHandle<R>
}

/** What a finished task is delivered to (a coroutine continuation or a completion source). */
interface ContinuationTarget {
    fun complete(value: Any?, error: Exception?)
}

/** gms `Task`: completes once with a result or an exception; listeners run on their executor when it does. */
open class PendingTask {
    private var done = false
    private var result: Any? = null
    private var exception: Exception? = null
    private val listeners = ArrayList<Pair<Executor, TaskCompleteListener>>()

    @Synchronized
    fun isComplete(): Boolean = done

    @Synchronized
    fun isSuccessful(): Boolean = done && exception == null

    @Synchronized
    fun getException(): Exception? = exception

    /** The result; throws when the task failed or is not complete. */
    @Synchronized
    fun getResult(): Any? {
        check(done) { "Task is not yet complete" }
        exception?.let { throw ExecutionException(it) }
        return result
    }

    fun trySetResult(value: Any?): Boolean = finish(value, null)

    fun trySetException(error: Exception): Boolean = finish(null, error)

    private fun finish(value: Any?, error: Exception?): Boolean {
        val toRun = synchronized(this) {
            if (done) return false
            done = true
            result = value
            exception = error
            ArrayList(listeners).also { listeners.clear() }
        }
        for ((executor, listener) in toRun) executor.execute { listener.onTaskResult(this) }
        return true
    }

    fun addOnCompleteListener(executor: Executor, listener: TaskCompleteListener): PendingTask {
        val runNow = synchronized(this) {
            if (!done) listeners.add(executor to listener)
            done
        }
        if (runNow) executor.execute { listener.onTaskResult(this) }
        return this
    }

    private fun onComplete(executor: Executor, block: (PendingTask) -> Unit) {
        addOnCompleteListener(executor, object : TaskCompleteListener {
            override fun onTaskResult(task: PendingTask) = block(task)
        })
    }

    /** A task completed with the continuation's value once this one completes. */
    fun continueWith(executor: Executor, continuation: TaskContinuation): PendingTask {
        val next = PendingTask()
        onComplete(executor) { task ->
            try {
                next.trySetResult(continuation.callTask(task))
            } catch (e: Exception) {
                next.trySetException(e)
            }
        }
        return next
    }

    /** A task that follows the one the continuation makes from this task's result; failures pass through. */
    fun onSuccessTask(executor: Executor, continuation: SuccessTask): PendingTask {
        val next = PendingTask()
        onComplete(executor) { task ->
            val error = task.getException()
            if (error != null) {
                next.trySetException(error)
            } else {
                try {
                    continuation.then(task.getResult()).onComplete(Runnable::run) { inner ->
                        val innerError = inner.getException()
                        if (innerError != null) next.trySetException(innerError) else next.trySetResult(inner.getResult())
                    }
                } catch (e: Exception) {
                    next.trySetException(e)
                }
            }
        }
        return next
    }
}

/** gms `Task<T>` as this code names it. */
class TaskHandle<T> : PendingTask()

/** gms `Tasks`. */
object TaskResults {
    @JvmStatic
    fun <T> forValue(value: T): TaskHandle<T> {
        val task = TaskHandle<T>()
        task.trySetResult(value)
        return task
    }
}

/** gms `TaskCompletionSource`. */
class TaskSource : ContinuationTarget {
    val task = PendingTask()

    fun trySetResult(value: Any?): Boolean = task.trySetResult(value)

    fun trySetException(error: Exception): Boolean = task.trySetException(error)

    override fun complete(value: Any?, error: Exception?) {
        if (error != null) trySetException(error) else trySetResult(value)
    }
}

/** Hands a finished task on to a continuation target. */
object TaskBridge {
    /** The task's result, or its exception. */
    @JvmStatic
    fun deliverResult(task: PendingTask, target: ContinuationTarget) {
        val error = task.getException()
        if (error != null) target.complete(null, error) else target.complete(task.getResult(), null)
    }

    /** Only the completion (no value), or the exception. */
    @JvmStatic
    fun deliverCompletion(task: PendingTask, target: ContinuationTarget) {
        target.complete(null, task.getException())
    }
}

/** gms `Tasks.whenAll` and datatransport `Logging.d`. */
object TaskHelpers {
    /** A task that completes once both tasks have (failing with the first failure). */
    @JvmStatic
    fun whenAll(first: PendingTask, second: PendingTask): PendingTask {
        val all = PendingTask()
        val listener = object : TaskCompleteListener {
            override fun onTaskResult(task: PendingTask) {
                if (first.isComplete() && second.isComplete()) {
                    val error = first.getException() ?: second.getException()
                    if (error != null) all.trySetException(error) else all.trySetResult(null)
                }
            }
        }
        first.addOnCompleteListener(Runnable::run, listener)
        second.addOnCompleteListener(Runnable::run, listener)
        return all
    }

    @JvmStatic
    fun debugLog(value: String?, tag: String, format: String) {
        val fullTag = "TRuntime.$tag"
        if (Log.isLoggable(fullTag, Log.DEBUG)) Log.d(fullTag, String.format(format, value))
    }
}
