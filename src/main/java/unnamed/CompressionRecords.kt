package unnamed

import android.net.Uri
import java.io.File

/**
 * One gallery item handed to [ImageCompressor.compressItem]: its content URI string, the row's
 * `_data` path, name, MIME type, RELATIVE_PATH, `_size` (0 = unknown) and date/location columns.
 */
class CompressRequest(
    val uri: String,
    val dataPath: String?,
    val displayName: String?,
    val mimeType: String?,
    val relativePath: String?,
    val size: Long,
    val metadata: MediaMetadata,
)

/** The MediaStore date, location and orientation columns of an image; a missing column is null. */
data class MediaMetadata(
    val dateTaken: Long?,
    val dateModified: Long?,
    val dateAdded: Long?,
    val latitude: Double?,
    val longitude: Double?,
    val orientation: Int?,
)

/** The resolved MediaStore row of an item (from the request, or queried when it has no name). */
class MediaInfo(
    val displayName: String,
    val mimeType: String?,
    val relativePath: String?,
    val dataPath: String?,
    val metadata: MediaMetadata,
    val size: Long,
)

/**
 * The outcome of one item: success with the sizes and the resulting URI, or a skip/failure
 * [reason] (see CompressWorker.isFailureReason for which reasons are benign).
 */
data class CompressionResult(
    val success: Boolean,
    val originalSize: Long,
    val compressedSize: Long,
    val uri: String?,
    val reason: String?,
) {
    /** A success: [uri] is where the compressed image now lives. */
    constructor(originalSize: Long, compressedSize: Long, uri: String) :
        this(true, originalSize, compressedSize, uri, null)
}

/**
 * An item prepared by [ImageCompressor.compressItem] and not yet written back: the stamped JPEG in
 * [compressedFile] and, for in-place JPEG rewrites, a copy of the original bytes in [backupFile].
 * [ImageCompressor.processTask] commits it and removes both files.
 */
class CompressionTask(
    val uri: Uri,
    val sourceUri: String,
    val dataPath: String?,
    val displayName: String,
    val mimeType: String?,
    val relativePath: String?,
    val metadata: MediaMetadata,
    val originalSize: Long,
    val compressedSize: Long,
    val compressedFile: File,
    val backupFile: File?,
    val inPlace: Boolean,
    val outputName: String,
    val prepareMs: Long,
)

/** What the first step ([ImageCompressor.compressItem]) gives: a finished result, or a task to commit. */
sealed class OutcomeResult

/** The item was skipped or failed while preparing; nothing was written. */
class ErrorOutcome(val result: CompressionResult) : OutcomeResult()

/** The item is prepared; pass [pending] to [ImageCompressor.processTask]. */
class SuccessOutcome(val pending: CompressionTask) : OutcomeResult()

/** How reading an item's bytes ended. */
sealed class ReadOutcome

/** The header alone decided the item (e.g. it already carries the compression marker). */
class EarlyRead(val result: CompressionResult) : ReadOutcome()

/** The whole file. */
class BytesRead(val bytes: ByteArray) : ReadOutcome()

/** The item could not be opened or read. */
object UnreadableRead : ReadOutcome()

/**
 * The encoder's answer: [status] 6 = encoded ([bytes] set), 5 = transparent image (skipped),
 * 3 = error ([error] says which).
 */
class EncodeResult(val status: Int, val error: String?, val bytes: ByteArray?) {
    /** The benign skip reason, if the encoder refused the image on purpose. */
    val skipReason: String?
        get() = if (status == 5) "Transparent image" else null
}
