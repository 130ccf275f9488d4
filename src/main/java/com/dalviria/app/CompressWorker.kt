/*
 * Scans the shared MediaStore for image files, filters them down to compression candidates, and
 * passes each one through ImageCompressor in two steps: compressItem prepares an outcome, and
 * processTask writes a prepared result back. Settings come in from the "reclaim_prefs" preferences
 * and the "folders" input array, and progress goes out both to those preferences, followed by a
 * ScanProgressStore.publish call, and to WorkManager progress data. Counters are reset with a
 * synchronous commit before the first publish, and the finally block always ends the stats
 * session, stamps last_scan_at and calls ScanProgressStore.finish. The work ends in failure when
 * at least one item counts as a real failure.
 */
package com.dalviria.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.SystemClock
import android.provider.MediaStore
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.ErrorOutcome
import unnamed.ImageCompressor
import unnamed.AndroidHelper
import unnamed.CompressRequest
import unnamed.ExifUtils
import unnamed.SuccessOutcome
import unnamed.ScanProgressStore
import unnamed.ScanStats
import unnamed.Folders
import java.util.concurrent.atomic.AtomicInteger

class CompressWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        /** True when [r] describes a real failure rather than a benign skip. */
        @JvmStatic
        fun isFailureReason(r: String?): Boolean = when (r) {
            // A null reason and the listed skip reasons are not failures; any other string,
            // including one not listed here, counts as a failure, so a new skip reason must be
            // added to this list or it will fail the run.
            null -> false
            "Already compressed", "Live or motion photo preserved", "PNG image preserved",
            "Already processed", "Too small", "Transparent image", "No size reduction",
            "Compressed larger than original" -> false
            else -> true
        }
    }

    /**
     * Runs on Dispatchers.IO because compressPhotos blocks on database queries, content resolver
     * cursors and file work.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        compressPhotos(applicationContext.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE))
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val ctx = applicationContext
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists with the same id and values does nothing, so
        // calling this on every foreground request is harmless.
        nm.createNotificationChannel(
            NotificationChannel("reclaim_compress", "Reclaim compression", NotificationManager.IMPORTANCE_LOW)
        )
        // FLAG_IMMUTABLE is needed for pending intents on newer Android versions; tapping the
        // notification opens the app's launcher activity.
        val pi = PendingIntent.getActivity(
            ctx, 0, ctx.packageManager.getLaunchIntentForPackage(ctx.packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notif = NotificationCompat.Builder(ctx, "reclaim_compress")
            .setContentTitle("Reclaiming space")
            .setContentText("Compressing photos…")
            .setSmallIcon(android.R.drawable.ic_menu_gallery)
            .setContentIntent(pi)
            .setOngoing(true)
            .setProgress(0, 0, true)
            .build()
        // Reusing CompressForegroundService.NOTIFICATION_ID puts this notification in the same
        // slot as any notification posted under that id.
        return ForegroundInfo(CompressForegroundService.NOTIFICATION_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    suspend fun compressPhotos(sp: SharedPreferences): Result {
        val ctx                          = applicationContext
        val statsSession                 = ScanStats.beginSession()
        val excludedFolders: Set<String> = sp.getStringSet("excluded_folders", emptySet()) ?: emptySet()
        val exemptedUris: Set<String>    = sp.getStringSet("exempted_uris", emptySet()) ?: emptySet()

        val db = AndroidHelper.RECLAIM_STATS.getReclaimDatabase(ctx)
        // Both the original and the new URI of every row are collected, so neither a source
        // already handled nor a file this app wrote is picked up again; a null new_uri is skipped.
        val appWroteUris: Set<String> = buildSet {
            db.rawQuery(
                "SELECT original_uri, new_uri FROM compressed_assets",
                null
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getString(0))
                    cursor.getString(1)?.let { add(it) }
                }
            }
        }
        val engine = ImageCompressor(ctx, LinkedHashSet(appWroteUris))

        // An empty set means no folder restriction; see the check that only applies when it is
        // non-empty.
        val inputFolders = inputFolders()
        val candidates = mutableListOf<CompressRequest>()
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.ORIENTATION
        )
        val supportedMimes = setOf(
            "image/jpeg", "image/jpg", "image/png", "image/webp", "image/heic", "image/heif"
        )
        // Only rows with the image media type are read, newest-added first, so candidates are
        // processed in that order.
        ctx.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?",
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()),
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            val idCol       = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val nameCol     = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val relPathCol  = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH)
            val mimeCol     = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            val sizeCol     = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            while (cursor.moveToNext()) {
                // Rows without a MIME type are skipped; lowercasing lets "IMAGE/JPEG" match the
                // supported set.
                val mime     = cursor.getString(mimeCol)?.lowercase() ?: continue
                if (mime !in supportedMimes) continue
                val fileName = cursor.getString(nameCol)
                // PNGs are recognized by either the MIME type or the ".png" extension, and are
                // skipped below even though "image/png" is in the supported set.
                val isPng = mime == "image/png" ||
                        (fileName?.endsWith(".png", ignoreCase = true) == true)

                // The check uses the name before the last dot, so "PXL_1.MP.jpg" gives "PXL_1.MP"
                // and "IMG_MP.jpg" gives "IMG_MP", and both are skipped.
                val isMotionPhoto = fileName != null && run {
                    val base = fileName.substringBeforeLast('.')
                    base.endsWith("_MP", ignoreCase = true) || base.endsWith(".MP", ignoreCase = true)
                }

                if (isPng || isMotionPhoto) continue
                // A null relative path becomes "", so the folder checks still run on it.
                val relPath  = cursor.getString(relPathCol) ?: ""
                if (Folders.contains(relPath, excludedFolders)) continue
                if (inputFolders.isNotEmpty() && !Folders.contains(relPath, inputFolders)) continue
                val contentId = cursor.getLong(idCol)
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.getContentUri("external"), contentId
                ).toString()
                // The URI is built on the Images collection, not Files, and is compared as a
                // string, so the stored and exempted sets must use this same form.
                if (uri in appWroteUris || uri in exemptedUris) continue
                // A null size becomes 0. The range below excludes sizes from 1 to 51199 bytes, so
                // 30000 is skipped, while 51200 and 0 are kept.
                val sizeBytes = if (cursor.isNull(sizeCol)) 0L else cursor.getLong(sizeCol)
                // Small files are skipped; an unknown size (0) is still tried.
                if (sizeBytes in 1L..<50 * 1024L) continue
                candidates.add(CompressRequest(
                    uri        = uri,
                    dataPath   = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)),
                    displayName= fileName,
                    mimeType   = mime,
                    relativePath = relPath,
                    size       = sizeBytes,
                    metadata   = ExifUtils.toMediaMetadata(cursor)
                ))
            }
        }

        val scanned             = AtomicInteger(0)
        val compressed          = AtomicInteger(0)
        val alreadyCompressed   = AtomicInteger(0)
        val failures            = AtomicInteger(0)
        // Only the first failure reason is kept: compareAndSet succeeds only while the value is
        // still null.
        val firstFailureReason  = java.util.concurrent.atomic.AtomicReference<String?>(null)
        val total               = candidates.size

        // commit() writes synchronously, so the reset counters and total are stored before
        // ScanProgressStore.publish reads them.
        ctx.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("scan_running", true)
            .putInt("scan_scanned", 0).putInt("scan_compressed", 0)
            .putInt("scan_failures", 0).putInt("scan_already_compressed", 0)
            .putString("scan_failure_reason", null)
            .putInt("scan_total", total)
            .putString("scan_current_file", null)
            .commit()
        // The WorkManager progress below starts at zero so observers see the new total before any
        // item finishes.
        ScanProgressStore.publish(ctx)
        setProgressAsync(workDataOf(
            "scanned" to 0, "total" to candidates.size, "failures" to 0
        ))

        // Preparing an asset and writing it back are serialized separately.
        val prepareLock = Mutex()
        val commitLock  = Mutex()

        try {
            for (asset in candidates) {
                // A stop request leaves the remaining items uncounted, but the finally block still
                // runs.
                if (isStopped) break
                val itemStartMs = SystemClock.elapsedRealtime()
                val rawName = asset.displayName
                // Purely numeric or blank names are not shown.
                val fileName = rawName?.takeIf { it.isNotBlank() && !it.all { ch -> ch.isDigit() } }
                // apply updates the in-memory preferences immediately, so publish sees the current
                // file name even before the disk write finishes.
                ctx.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
                    .putString("scan_current_file", fileName).apply()
                ScanProgressStore.publish(ctx)
                // A null step, whether it comes from a stop or from compressItem itself, ends the
                // loop.
                val step = prepareLock.withLock {
                    if (isStopped) null else engine.compressItem(asset)
                } ?: break
                // An ErrorOutcome already carries its final result; a SuccessOutcome holds pending
                // files that still have to be committed.
                val result = when (step) {
                    is ErrorOutcome -> step.result
                    is SuccessOutcome -> {
                        if (isStopped) {
                            // Stopped before write-back: discard the prepared files.
                            step.pending.compressedFile.delete()
                            step.pending.backupFile?.delete()
                            break
                        }
                        // The result of the write-back decides how this item is counted.
                        commitLock.withLock { engine.processTask(step.pending) }
                    }
                }
                when {
                    // Success is checked first. "Already compressed" gets its own counter, while
                    // other benign skips only raise the scanned count.
                    result.success                    -> compressed.incrementAndGet()
                    result.reason == "Already compressed" -> {
                        alreadyCompressed.incrementAndGet()
                    }
                    isFailureReason(result.reason)   -> {
                        failures.incrementAndGet()
                        firstFailureReason.compareAndSet(null, result.reason)
                    }
                }
                // Every item that reaches this point counts as scanned, whether it was compressed,
                // skipped or failed.
                val scannedSoFar = scanned.incrementAndGet()
                // This repeats the failure test from the branch above, so ScanStats receives the
                // same classification the counters used.
                val wasFailure = !result.success && CompressWorker.isFailureReason(result.reason)
                val elapsedMs = SystemClock.elapsedRealtime() - itemStartMs
                ScanStats.record(ctx, result, wasFailure, elapsedMs)
                // The raw display name is passed on, and reportProgress applies the same filter
                // for numeric or blank names.
                reportProgress(scannedSoFar, compressed.get(), failures.get(), alreadyCompressed.get(),
                    firstFailureReason.get(), candidates.size, asset.displayName)
            }
        } finally {
            // Runs on normal completion, on break and on an exception, so the session is always
            // closed and the running state cleared.
            ScanStats.endSession(ctx, statsSession)
            sp.edit().putLong("last_scan_at", System.currentTimeMillis()).apply()
            ScanProgressStore.finish(ctx)
        }

        // A single failure fails the whole run even if other items were compressed; for example,
        // with 10 scanned and 1 failure the run fails with all counts attached, while success
        // returns no output data.
        if (failures.get() > 0) {
            return Result.failure(workDataOf(
                "scanned" to scanned.get(), "compressed" to compressed.get(),
                "alreadyCompressed" to alreadyCompressed.get(),
                "failures" to failures.get(), "total" to candidates.size
            ))
        }
        return Result.success()
    }

    private fun inputFolders(): Set<String> =
        inputData.getStringArray("folders")?.toSet() ?: emptySet()

    fun reportProgress(
        scanned: Int, compressed: Int, failures: Int, alreadyCompressed: Int,
        failureReason: String?, total: Int, currentFile: String?
    ) {
        val ctx = applicationContext
        if (scanned == 1 || scanned % 1 == 0 || scanned == total) {
            val safeFileName = currentFile?.takeIf { it.isNotBlank() && !it.all { ch -> ch.isDigit() } }
            // commit writes synchronously, so ScanProgressStore.publish reads the counts just
            // written.
            ctx.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE).edit()
                .putInt("scan_scanned", scanned).putInt("scan_compressed", compressed)
                .putInt("scan_failures", failures).putInt("scan_already_compressed", alreadyCompressed)
                .putString("scan_failure_reason", failureReason).putInt("scan_total", total)
                .putString("scan_current_file", safeFileName)
                .commit()
            ScanProgressStore.publish(ctx)
        }
        // WorkManager progress is sent on the first item, every fourth item and the last; with a
        // total of 10, that is items 1, 4, 8 and 10.
        if (scanned == 1 || scanned % 4 == 0 || scanned == total) {
            setProgressAsync(workDataOf(
                "scanned" to scanned, "compressed" to compressed,
                "alreadyCompressed" to alreadyCompressed,
                "total" to total, "failures" to failures
            ))
        }
    }
}
