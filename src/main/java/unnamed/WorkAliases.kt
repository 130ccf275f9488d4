package unnamed

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo

// The decompiled Kotlin code's names for androidx.work types (Java callers use the real names).

/** A work info (id, state, progress), as read from WorkScheduler.workInfos(). */
typealias WorkEntry = WorkInfo

/** The state of a work info (ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED). */
typealias WorkStatus = WorkInfo.State

typealias PeriodicRequest = PeriodicWorkRequest

typealias BackgroundWorker = ListenableWorker

/** ListenableWorker.isUsed under the name the worker factory reads. */
val ListenableWorker.used: Boolean
    get() = isUsed

/** WorkManager's logger, read by the worker factory before it rethrows. */
object WorkerFactoryLog {
    @JvmStatic
    val level: Logger
        get() = Logger.get()
}
