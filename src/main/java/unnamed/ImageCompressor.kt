/*
 * Turns photos from the device media store into smaller JPEG files with the jpegli encoder, in two
 * stages. compressItem reads an image and rejects PNGs, motion or live photos, transparent images,
 * tiny files and items already handled. It then encodes the image, stamps the EXIF marker, and
 * writes a temp file plus, for JPEG sources, a backup of the original bytes, returning a
 * CompressionTask. processTask then either overwrites the original in place or inserts a new JPEG
 * entry and deletes the original, checking each written copy byte for byte and restoring from the
 * backup when an in-place write goes wrong. Temp files live in the cache directory and processTask
 * removes them afterwards.
 */
package unnamed

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.dalviria.app.JpegliCompressor
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.LinkedHashSet

/**
 * compressedUris is only read here: a request whose uri string is already in it is skipped as
 * already compressed. context supplies the content resolver, the cache directory for temp files
 * and the stored quality preference.
 */
class ImageCompressor(
    val context: Context,
    val compressedUris: LinkedHashSet<String>
) {

    /**
     * Runs the write stage for a task built by compressItem and returns that stage's result. The
     * temp compressed file is deleted in the finally block, so it goes even when the write stage
     * throws. The backup is deleted only when it is no longer needed: the write succeeded, or the
     * content now at the uri still matches the backup byte for byte, which means the original is
     * intact. If the stage throws, cleanup stays false and the backup file is left in the cache.
     */
    fun processTask(task: CompressionTask): CompressionResult {
        val temp = task.compressedFile
        val backup = task.backupFile
        var cleanup = false
        val result = try {
            val outcome = if (task.inPlace) {
                updateInPlace(task)
            } else {
                insertNewImage(task)
            }
            cleanup = outcome.success ||
                if (backup == null) false else {
                    val resolver = context.contentResolver
                    val uri = task.uri
                    // For a failed in-place write whose restore did not verify, this comparison
                    // fails and the backup is kept as the only full copy of the original.
                    verifyWrittenFile(resolver, uri, backup) == null
                }
            outcome
        } finally {
            temp.delete()
        }
        if (cleanup && backup != null) {
            backup.delete()
        }
        return result
    }

    /**
     * Prepares one image and returns either an ErrorOutcome whose result says why it was left
     * alone, or a SuccessOutcome carrying a CompressionTask for processTask. Checks run in this
     * order: name rules and the compressed set, a media store query only when the request has no
     * display name, the size floor, reading the file, content scans, a write-permission check,
     * encoding, then validation. In most error results the original and compressed sizes are
     * equal, so nothing counts as saved.
     */
    fun compressItem(request: CompressRequest): OutcomeResult {
        val started = System.nanoTime()
        val uriString = request.uri
        val uri = Uri.parse(uriString)
        val resolver = context.contentResolver
        val displayName = request.displayName
        // Name-only screen before any I/O. substringBeforeLast keeps the whole name when there is
        // no dot. For IMG_1_MP.jpg the stem is IMG_1_MP, and for IMG_1.MP.jpg it is IMG_1.MP, so
        // both count as motion photos.
        val reason: String? = if (displayName != null && displayName.endsWith(".png", ignoreCase = true)) {
            "PNG image preserved"
        } else if (displayName != null) {
            val stem = displayName.substringBeforeLast('.')
            if (stem.endsWith("_MP", ignoreCase = true) || stem.endsWith(".MP", ignoreCase = true)) {
                "Live or motion photo preserved"
            } else {
                null
            }
        } else {
            null
        }
        if (reason != null) {
            return ErrorOutcome(
                CompressionResult(
                    false, request.size, request.size, null, reason
                )
            )
        }
        // An exact match on the uri string; the set is not changed here.
        if (uriString in compressedUris) {
            return ErrorOutcome(
                CompressionResult(
                    false, request.size, request.size, uriString,
                    "Already compressed"
                )
            )
        }

        // Without a display name in the request, the details come from a media store query. A null
        // cursor, an empty result or a null display name all give a null info and the Cannot query
        // uri result. A missing or null _size column gives 0, meaning size unknown.
        val info: MediaInfo? = if (displayName == null) {
            val cursor = resolver.query(
                uri, arrayOf(
                    "_display_name", "mime_type", "relative_path", "_data",
                    "_size", "datetaken", "date_modified", "date_added",
                    "latitude", "longitude",
                    "orientation"
                ), null, null, null
            )
            cursor?.use {
                if (!it.moveToFirst()) return@use null
                val name = it.getString(
                    it.getColumnIndexOrThrow("_display_name")
                ) ?: return@use null
                val sizeIndex = it.getColumnIndex("_size")
                val querySize = if (sizeIndex >= 0 && !it.isNull(sizeIndex)) it.getLong(sizeIndex) else 0L
                MediaInfo(
                    name,
                    it.getString(it.getColumnIndexOrThrow("mime_type")),
                    it.getString(it.getColumnIndexOrThrow("relative_path")),
                    it.getString(it.getColumnIndexOrThrow("_data")),
                    ExifUtils.toMediaMetadata(it),
                    querySize
                )
            }
        } else {
            MediaInfo(
                displayName, request.mimeType, request.relativePath, request.dataPath,
                request.metadata, request.size
            )
        }
        if (info == null) {
            return ErrorOutcome(
                CompressionResult(
                    false, 0L, 0L, null, "Cannot query uri"
                )
            )
        }

        val name = info.displayName
        val mimeType = info.mimeType
        val relativePath = info.relativePath
        val dataPath = info.dataPath
        val metadata = info.metadata
        val size = info.size
        // Files from 1 to 51,199 bytes, under 50 KiB, are rejected. A size of 0 means unknown and
        // passes; it is replaced by the real byte count further down.
        if (size in 1L..<51200L) {
            return ErrorOutcome(CompressionResult(false, size, size, uriString, "Too small"))
        }

        // readHeader gives the probe the first 4096 bytes. A non-null result from it ends the item
        // with that result before the rest of the file is read.
        val probe = HeaderProbe(uriString, this, relativePath, mimeType, size)
        val bytes = when (val read = readHeader(resolver, uri, probe)) {
            is EarlyRead -> return ErrorOutcome(read.result)
            is BytesRead -> read.bytes
            is UnreadableRead -> return ErrorOutcome(
                CompressionResult(false, size, 0L, null, "Cannot read file")
            )
        }

        // With no usable size, the count of bytes actually read is used instead.
        val fileSize = if (size <= 0L) {
            bytes.size.toLong()
        } else {
            size
        }

        // Repeats the name rules because the earlier check only ran on a name supplied in the
        // request, and adds the mime type. Only when no name rule applies does the Elvis fall
        // through to scanning the bytes in detectMotionPhoto.
        val unsupportedContentReason = when {
            mimeType.equals("image/png", ignoreCase = true) ||
                (name != null && name.endsWith(".png", ignoreCase = true)) -> "PNG image preserved"
            name != null -> {
                val stem = name.substringBeforeLast('.')
                if (stem.endsWith("_MP", ignoreCase = true) || stem.endsWith(".MP", ignoreCase = true)) {
                    "Live or motion photo preserved"
                } else {
                    null
                }
            }
            else -> null
        } ?: detectMotionPhoto(bytes)
        unsupportedContentReason?.let {
            return ErrorOutcome(
                CompressionResult(
                    false, fileSize, fileSize, null, it
                )
            )
        }

        // From Android 11 on, when the app holds no granted write permission for the uri, opening
        // a read-write descriptor decides whether writing is possible. An exception or a null
        // descriptor counts as no access. Earlier versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            context.checkUriPermission(
                uri, Process.myPid(), Process.myUid(),
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val canOpenWriteDescriptor = runCatching {
                val descriptor = resolver.openFileDescriptor(uri, "rw")
                if (descriptor != null) {
                    descriptor.close()
                    true
                } else {
                    false
                }
            }.getOrDefault(false)
            if (!canOpenWriteDescriptor) {
                return ErrorOutcome(
                    CompressionResult(
                        false, fileSize, fileSize, null,
                        "Photo write access is required"
                    )
                )
            }
        }

        // JPEG, HEIC and HEIF skip the transparency check. Every other type is checked, because
        // encodeBitmap drops alpha when it flattens the image to JPEG.
        if (mimeType !in imageMimeTypes) {
            unsupportedPixelReason(mimeType, bytes)?.let {
                return ErrorOutcome(
                    CompressionResult(
                        false, fileSize, fileSize, null, it
                    )
                )
            }
        }

        // The quality percent defaults to 45 when none is stored.
        val quality = context.getSharedPreferences("reclaim_prefs", Context.MODE_PRIVATE)
            .getInt("compression_quality_percent", 45)
        // Any exception from encoding becomes a failure result with an encoder error message
        // instead of escaping compressItem.
        val encoded = runCatching { encodeImageBytes(quality, mimeType, bytes) }
            .getOrElse {
                EncodeResult(3, "Image encoder error", null)
            }
        encoded.skipReason?.let {
            return ErrorOutcome(
                CompressionResult(
                    false, fileSize, fileSize, null, it
                )
            )
        }
        val compressed = encoded.bytes ?: return ErrorOutcome(
            CompressionResult(
                false, fileSize, fileSize, null,
                encoded.error ?: "Compression failed"
            )
        )
        // Compares against the bytes actually read, not the reported size. Equal lengths give No
        // size reduction; a bigger output gives Compressed larger than original.
        if (compressed.size >= bytes.size) {
            val reason = if (compressed.size > bytes.size) {
                "Compressed larger than original"
            } else {
                "No size reduction"
            }
            return ErrorOutcome(
                CompressionResult(
                    false, fileSize, fileSize, null, reason
                )
            )
        }

        // Only the extension changes, so IMG_1.heic becomes IMG_1.jpeg. insertNewImage uses this
        // as the new entry's name, while an in-place update keeps the existing entry.
        val outputName = name.substringBeforeLast('.') + ".jpeg"
        // The encoded bytes go to a temp file because ExifInterface edits a file, and the later
        // write and verify steps copy from it.
        val compressedFile = File.createTempFile("reclaim", null, context.cacheDir)
        compressedFile.outputStream().use {
            it.write(compressed)
        }
        // Copy the original EXIF tags to the output and mark it as compressed
        val stampSucceeded = runCatching {
            // Reads EXIF tags from the original bytes in memory, or from a fresh stream if nothing
            // was read. Every tag in ExifUtils.exifTags that the source has is copied, then the
            // UserComment marker is set and the file is rewritten. Stamping counts as done only if
            // nothing threw and ExifUtils.isReclaimedFile then recognises the file. A null stream
            // skips the copy and leaves that check to decide.
            val stampStream = if (bytes.isNotEmpty()) {
                bytes.inputStream()
            } else {
                context.contentResolver.openInputStream(uri)
            }
            stampStream?.use { copy ->
                val source = ExifInterface(copy)
                val target = ExifInterface(compressedFile)
                for (tag in ExifUtils.exifTags) {
                    val value = source.getAttribute(tag) ?: continue
                    target.setAttribute(tag, value)
                }
                target.setAttribute("UserComment", "rcmp:1")
                target.saveAttributes()
            }
            true
        }.getOrDefault(false) && ExifUtils.isReclaimedFile(compressedFile)
        if (!stampSucceeded) {
            compressedFile.delete()
            return ErrorOutcome(
                CompressionResult(
                    false, fileSize, fileSize, null, "EXIF marker failed"
                )
            )
        }

        // Runs after the EXIF rewrite, so the checks see the final file, including its size
        // against the original.
        validateOutput(compressedFile, fileSize)?.let {
            compressedFile.delete()
            return ErrorOutcome(
                CompressionResult(
                    false, fileSize, fileSize, null, it
                )
            )
        }

        // Only JPEG sources are overwritten in place; other types become a new JPEG entry in
        // insertNewImage. The backup holds the original bytes as read, for processTask and
        // updateInPlace to compare against and restore from. If writing it fails, both temp files
        // are removed and the item ends with Backup failed. The return inside onFailure leaves
        // compressItem because runCatching and onFailure are inline.
        val inPlace = mimeType == "image/jpeg" || mimeType == "image/jpg"
        val originalBackup = if (inPlace) {
            File.createTempFile("reclaim_original", null, context.cacheDir).also { backup ->
                runCatching {
                    backup.outputStream().use {
                        it.write(bytes)
                    }
                }.onFailure {
                    compressedFile.delete()
                    backup.delete()
                    return ErrorOutcome(
                        CompressionResult(
                            false, fileSize, fileSize, null,
                            "Backup failed"
                        )
                    )
                }
            }
        } else {
            null
        }
        // The task's last value is the elapsed time in milliseconds from the start of compressItem
        // to here, so 2,500,000,000 ns becomes 2500.
        val backupFinished = System.nanoTime()

        return SuccessOutcome(
            CompressionTask(
                uri, uriString, dataPath, name, mimeType, relativePath, metadata, fileSize,
                compressedFile.length(), compressedFile, originalBackup,
                inPlace,
                outputName,
                (backupFinished - started) / 1_000_000L
            )
        )
    }

    /**
     * Returns a reason to leave the image alone, or null. First, the eight-byte signature at the
     * start marks PNG content whatever its name or mime type says. Next comes a search for motion
     * and live photo identifiers anywhere in the file. Last, a JPEG structure walk looks for data
     * trailing the end of the image.
     */
    private fun detectMotionPhoto(bytes: ByteArray): String? {
        val pngSignature = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
        if (bytes.size >= 8 && (0..7).all { bytes[it] == pngSignature[it] }) {
            return "PNG image preserved"
        }
        // A plain scan that tries every start position, so the cost grows with file size times
        // needle length. When the file is shorter than a needle, the start range is empty and that
        // needle cannot match.
        val needles = listOf(
            "MotionPhoto", "MicroVideo", "LivePhoto", "Live Photo",
            "com.apple.quicktime.content.identifier", "Apple iOS",
            "mpvd", "SEFT"
        ).map { it.toByteArray(Charsets.US_ASCII) }
        val found = needles.any { needle ->
            (0..bytes.size - needle.size).any { start ->
                bytes[start] == needle[0] && needle.indices.all {
                    bytes[start + it] == needle[it]
                }
            }
        }
        if (found) return "Live or motion photo preserved"

        // Walk the JPEG markers; data after the end-of-image marker is an embedded video
        if (bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) {
            // offset starts just past the start-of-image marker. Bytes other than 0xFF are skipped
            // one at a time, which also steps through compressed scan data until the next marker.
            var offset = 2
            while (offset + 1 < bytes.size) {
                if (bytes[offset] != 0xFF.toByte()) {
                    offset++
                    continue
                }
                var marker = bytes[offset + 1].toInt() and 0xFF
                offset += 2
                // Extra 0xFF bytes are fill before a marker code and are passed over.
                while (marker == 0xFF && offset < bytes.size) {
                    marker = bytes[offset].toInt() and 0xFF
                    offset++
                }
                // At end-of-image, any byte still left means something follows the picture. An
                // image ending exactly here is not treated as a motion photo.
                if (marker == 0xD9) {
                    if (offset < bytes.size) return "Live or motion photo preserved"
                    break
                }
                // Byte stuffing (0x00), restart markers, start-of-image and 0x01 have no length
                // field, so the walk carries on from the next byte.
                if (marker == 0 || marker in 0xD0..0xD8 || marker == 1) continue
                if (offset + 1 >= bytes.size) break
                // Other markers carry a two-byte big-endian length that includes those two bytes,
                // so offset jumps by that length: a length of 0x0010 read at offset 4 moves it to
                // 20. A length under 2 or past the end stops the walk with no finding.
                val segmentLength = ((bytes[offset].toInt() and 0xFF) shl 8) or
                    (bytes[offset + 1].toInt() and 0xFF)
                if (segmentLength < 2 || segmentLength > bytes.size - offset) break
                offset += segmentLength
            }
        }
        return null
    }

    /**
     * Returns Transparent image for content that would lose transparency as a JPEG, or null. Types
     * in PngInspector.opaqueMimeTypes pass at once. SVG is rejected by mime type or by a text
     * header, then PNG and WebP files are recognised by their signatures and inspected.
     */
    private fun unsupportedPixelReason(mime: String?, bytes: ByteArray): String? {
        if (mime != null && mime in PngInspector.opaqueMimeTypes) return null
        if (mime != null && mime.contains("svg", ignoreCase = true)) return "Transparent image"

        // At most the first 512 bytes are decoded as text. Invalid sequences are replaced rather
        // than thrown, so binary data simply fails the SVG tests.
        val header = bytes.decodeToString(0, minOf(bytes.size, 512)).trimStart()
        if (header.startsWith("<svg", ignoreCase = true) ||
            (header.startsWith("<?xml", ignoreCase = true) &&
                header.contains("<svg", ignoreCase = true))
        ) {
            return "Transparent image"
        }

        // Files under 12 bytes cannot hold the checked headers and count as opaque.
        if (bytes.size < 12) return null
        val hasAlpha = if (
            bytes.size >= 8 && bytes[0] == 0x89.toByte() &&
            bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte() &&
            bytes[3] == 'G'.code.toByte()
        ) {
            pngHasTransparency(bytes)
        } else {
            bytes.size >= 12 &&
                bytes[0] == 'R'.code.toByte() && bytes[1] == 'I'.code.toByte() &&
                bytes[2] == 'F'.code.toByte() && bytes[3] == 'F'.code.toByte() &&
                bytes[8] == 'W'.code.toByte() && bytes[9] == 'E'.code.toByte() &&
                bytes[10] == 'B'.code.toByte() && bytes[11] == 'P'.code.toByte() &&
                webpHasTransparency(bytes)
        }
        return if (hasAlpha) "Transparent image" else null
    }

    /**
     * Finds the IHDR colour type by walking chunks, each a 4-byte length, a 4-byte type, the data
     * and a 4-byte CRC, so the next chunk starts 12 + length bytes on. Colour types 4 and 6 carry
     * an alpha channel and go straight to the pixel check. Types 0, 2 and 3 can only be
     * transparent through a tRNS chunk, so the pixel check runs only if one appears before IEND. A
     * missing IHDR, a file under 26 bytes or any other colour type counts as opaque.
     */
    private fun pngHasTransparency(b: ByteArray): Boolean {
        var offset = 8
        var colorType: Int? = null
        if (b.size >= 26) {
            while (offset + 12 < b.size) {
                val length = PngInspector.readInt(offset, b)
                val type = String(b, offset + 4, 4, Charsets.US_ASCII)
                if (type == "IHDR" && length >= 13) {
                    // Colour type follows width, height and bit depth in the IHDR data
                    colorType = b[offset + 17].toInt() and 0xFF
                    break
                }
                if (type == "IEND") break
                offset += 12 + length
            }
        }
        return when (colorType) {
            null -> false
            4, 6 -> PngInspector.hasTransparentPixels(b)
            0, 2, 3 -> {
                offset = 8
                var found = false
                while (offset + 8 < b.size) {
                    val length = PngInspector.readInt(offset, b)
                    val type = String(b, offset + 4, 4, Charsets.US_ASCII)
                    if (type == "tRNS") {
                        found = PngInspector.hasTransparentPixels(b)
                        break
                    }
                    if (type == "IEND") break
                    offset += 12 + length
                }
                found
            }
            else -> false
        }
    }

    /**
     * After the 12-byte RIFF header, the first chunk type sits at offset 12. For a VP8X extended
     * header the flags byte is at offset 20, and bit 0x10 is the alpha flag; an ALPH chunk there
     * means alpha data. In either case the pixels are then checked, while plain VP8 or VP8L chunks
     * count as opaque.
     */
    private fun webpHasTransparency(b: ByteArray): Boolean {
        if (b.size < 16) return false
        val chunk = String(b, 12, 4, Charsets.US_ASCII)
        return when (chunk) {
            "VP8X" -> b.size >= 21 && (b[20].toInt() and 0x10) != 0 && PngInspector.hasTransparentPixels(b)
            "ALPH" -> PngInspector.hasTransparentPixels(b)
            else -> false
        }
    }

    /**
     * Returns the first failed check as a reason, or null when the file exists, is non-empty, is
     * smaller than the original, starts with FF D8, ends with FF D9 and still carries the EXIF
     * marker. A file that cannot be read fails the start or end check.
     */
    private fun validateOutput(file: File, originalSize: Long): String? {
        if (!file.exists() || !file.isFile) return "Output file missing"
        val length = file.length()
        if (length <= 0L) return "Output file empty"
        if (length >= originalSize) return "Output not smaller than original"
        val hasJpegStart = runCatching {
            file.inputStream().use {
                val header = StreamUtils.readUpTo(it, 2)
                header.size >= 2 && header[0] == 0xFF.toByte() && header[1] == 0xD8.toByte()
            }
        }.getOrDefault(false)
        if (!hasJpegStart) return "Output not valid JPEG"
        val hasJpegEnd = runCatching {
            if (file.length() < 2) return@runCatching false
            RandomAccessFile(file, "r").use {
                it.seek(file.length() - 2)
                it.readUnsignedByte() == 0xFF && it.readUnsignedByte() == 0xD9
            }
        }.getOrDefault(false)
        if (!hasJpegEnd) return "Output JPEG is truncated"
        if (!ExifUtils.isReclaimedFile(file)) return "EXIF marker missing"
        return null
    }

    /**
     * Opens the uri and returns UnreadableRead on a null stream or any exception. Reading up to
     * 4096 bytes first lets the probe reject an item without loading the whole file. Otherwise the
     * rest is read and appended, so BytesRead holds the whole file in memory.
     */
    private fun readHeader(
        resolver: ContentResolver,
        uri: Uri,
        probe: HeaderProbe
    ): ReadOutcome {
        val opened = try {
            resolver.openInputStream(uri) ?: return UnreadableRead
        } catch (e: Exception) {
            return UnreadableRead
        }
        return try {
            opened.use { stream ->
                val header = StreamUtils.readUpTo(stream, 4096)
                val early = probe(header)
                if (early != null) {
                    EarlyRead(early)
                } else {
                    val suffix = stream.readBytes()
                    BytesRead(
                        if (suffix.isEmpty()) {
                            header
                        } else {
                            header + suffix
                        }
                    )
                }
            }
        } catch (e: Exception) {
            UnreadableRead
        }
    }

    /**
     * Overwrites the original entry with the compressed file. If the write fails, the backup is
     * written back and Write original failed is returned. If the write succeeds but the read-back
     * differs, the backup is restored, and the reason gets "; restore failed" when that restore
     * did not verify. After success, the media store size is updated with errors ignored. The
     * stats then record the same uri as both source and result.
     */
    fun updateInPlace(task: CompressionTask): CompressionResult {
        val resolver = context.contentResolver
        val backup = task.backupFile
        val compressedFile = task.compressedFile
        val dataPath = task.dataPath
        val target = task.uri
        if (backup == null) {
            return CompressionResult(false, task.originalSize, task.originalSize, null, "Backup missing")
        }
        val written = writeFileToUri(target, compressedFile, dataPath)
        if (!written) {
            restoreOriginal(target, backup, dataPath)
            return CompressionResult(false, task.originalSize, task.originalSize, null, "Write original failed")
        }

        val verify = verifyWrittenFile(resolver, target, compressedFile)
        if (verify != null) {
            val restored = restoreOriginal(target, backup, dataPath)
            return CompressionResult(
                false, task.originalSize, task.originalSize, null,
                if (restored) verify else "$verify; restore failed"
            )
        }

        runCatching {
            val size = ContentValues().apply {
                put("_size", task.compressedSize)
            }
            resolver.update(target, size, null, null)
        }
        AndroidHelper.RECLAIM_STATS.recordCompressedAsset(
            context, task.sourceUri, task.sourceUri, task.relativePath,
            task.mimeType, task.originalSize, task.compressedSize
        )
        return CompressionResult(task.originalSize, task.compressedSize, task.sourceUri)
    }

    /**
     * Adds the compressed image as a new JPEG entry on primary external storage, then deletes the
     * original. The entry starts with is_pending set to 1, so other apps do not see it
     * half-written. Only the metadata fields present in the task are copied across. A failed write
     * or verify deletes the new entry. Clearing is_pending and setting the size publishes the
     * entry before the original is removed.
     */
    fun insertNewImage(task: CompressionTask): CompressionResult {
        val original = task.uri
        val tempCompressed = task.compressedFile
        val originalKey = task.sourceUri
        val resolver = context.contentResolver
        val originalSize = task.originalSize
        val compressedSize = task.compressedSize
        val collection = MediaStore.Images.Media.getContentUri("external_primary")
        val metaData = ContentValues().apply {
            put("_display_name", task.outputName)
            put("mime_type", "image/jpeg")
            // Entries without a known relative path go to Pictures/.
            put("relative_path", task.relativePath ?: "Pictures/")
            task.metadata.dateTaken?.let {
                put("datetaken", it)
            }
            task.metadata.dateModified?.let {
                put("date_modified", it)
            }
            task.metadata.dateAdded?.let { date ->
                put("date_added", date)
            }
            task.metadata.latitude?.let {
                put("latitude", it)
            }
            task.metadata.longitude?.let {
                put("longitude", it)
            }
            task.metadata.orientation?.let {
                put("orientation", it)
            }
            put("is_pending", 1)
        }

        val compressed = resolver.insert(
            collection,
            metaData
        ) ?: run {
            return CompressionResult(false, originalSize, originalSize, null, "Insert failed")
        }
        if (!writeFileToUri(compressed, tempCompressed, null)) {
            resolver.delete(compressed, null, null)
            return CompressionResult(false, originalSize, originalSize, null, "Write failed")
        }

        val verify = verifyWrittenFile(resolver, compressed, tempCompressed)
        if (verify != null) {
            resolver.delete(compressed, null, null)
            return CompressionResult(false, originalSize, originalSize, null, verify)
        }

        val insertScheme = ContentValues().apply {
            put("is_pending", 0)
            put("_size", compressedSize)
        }
        resolver.update(compressed, insertScheme, null, null)

        // Security exceptions count as a failed delete and lead to the retry below; any other
        // exception is rethrown out of this method.
        var deletedOriginal = runCatching {
            resolver.delete(original, null, null) > 0
        }.recover {
            when (it) {
                is RecoverableSecurityException -> {
                    false
                }
                is SecurityException -> {
                    false
                }
                else -> throw it
            }
        }.getOrDefault(false)
        // Makes one more plain delete attempt when MediaPermissions.canManageMedia returns true;
        // here every exception counts as failure.
        if (!deletedOriginal && MediaPermissions.canManageMedia(context)) {
            deletedOriginal = try {
                resolver.delete(original, null, null) > 0
            } catch (e: Exception) {
                false
            }
        }
        // If the original survives, the new entry is removed so the image is not stored twice, and
        // the item fails.
        if (!deletedOriginal) {
            resolver.delete(compressed, null, null)
            return CompressionResult(false, originalSize, originalSize, null, "Delete original failed")
        }

        val compressedUri = compressed.toString()
        // The stats link the original uri string to the new entry's uri.
        AndroidHelper.RECLAIM_STATS.recordCompressedAsset(
            context, originalKey, compressedUri, task.relativePath,
            task.mimeType, originalSize, compressedSize
        )
        return CompressionResult(originalSize, compressedSize, compressed.toString())
    }

    /**
     * Compares the bytes at a uri with a local file in 256 KiB blocks and returns null when they
     * match exactly, otherwise a reason. A null stream, different lengths and a differing byte
     * each give their own reason, and any exception gives Verify read failed with its message. For
     * a 300,000-byte file the loop compares 262,144 bytes, then 37,856, then gets -1 from both and
     * stops.
     */
    fun verifyWrittenFile(
        resolver: ContentResolver,
        compressed: Uri,
        compressedFile: File
    ): String? {
        return runCatching {
            val read = resolver.openInputStream(compressed)?.buffered(262144)
                ?: return "Cannot read written file"
            read.use { input ->
                compressedFile.inputStream().buffered(262144).use { expected ->
                    val inputBuffer = ByteArray(262144)
                    val expectedBuffer = ByteArray(262144)
                    while (true) {
                        val n = fill(input, inputBuffer)
                        val e = fill(expected, expectedBuffer)
                        // Both buffers are filled before the counts are compared. A count of -1 from
                        // both streams means both ended at the same length.
                        if (n != e) return "Written file size mismatch"
                        if (n < 0) break
                        for (index in 0..<n) {
                            if (inputBuffer[index] != expectedBuffer[index]) {
                                return "Written file content mismatch"
                            }
                        }
                    }
                }
            }
            null
        }.getOrElse { "Verify read failed: ${it.message}" }
    }

    // Reads until the buffer is full or the stream ends, so a short read is not taken for a size
    // mismatch; -1 once the stream has ended.
    private fun fill(stream: InputStream, buffer: ByteArray): Int {
        var total = 0
        while (total < buffer.size) {
            val n = stream.read(buffer, total, buffer.size - total)
            if (n < 0) break
            total += n
        }
        // With the 262,144-byte buffers used here, a total of 0 can only mean the stream had
        // already ended.
        return if (total == 0) -1 else total
    }

    /**
     * Writes compressedFile over the content at compressed, and returns true only when the write
     * succeeded and a read-back matches it byte for byte. updateInPlace calls it with the target
     * uri and the backup of the original.
     */
    fun restoreOriginal(
        compressed: Uri,
        compressedFile: File,
        dataPath: String?
    ): Boolean {
        val written = writeFileToUri(compressed, compressedFile, dataPath)
        val restored = written && verifyWrittenFile(
            context.contentResolver, compressed,
            compressedFile
        ) == null
        return restored
    }

    /**
     * Copies the file to the target and returns true on success. With a non-blank data path, and
     * either Android 10 or lower or all-files access granted, it writes the file path directly,
     * truncating it and syncing the descriptor to disk. Otherwise it goes through the resolver
     * with mode wt, write and truncate. A null stream or any exception gives false.
     */
    fun writeFileToUri(
        compressed: Uri,
        compressedFile: File,
        dataPath: String?
    ): Boolean {
        try {
            // Write straight to the file path when storage access allows it
            if (dataPath != null &&
                !dataPath.isBlank() &&
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ||
                    Environment.isExternalStorageManager())
            ) {
                FileOutputStream(File(dataPath), false).use { output ->
                    compressedFile.inputStream().buffered(262144).use { input ->
                        input.copyTo(output)
                    }
                    output.flush()
                    output.fd.sync()
                }
                return true
            }
            val openedWrite = context.contentResolver.openOutputStream(compressed, "wt") ?: return false
            openedWrite.use { output ->
                compressedFile.inputStream().buffered(262144).use { input ->
                    input.copyTo(output)
                }
                output.flush()
            }
            return true
        } catch (e: RecoverableSecurityException) {
            return false
        } catch (e: SecurityException) {
            return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Packs the bitmap into tightly packed RGB bytes, reading one row of ARGB ints at a time and
     * dropping alpha, then hands them to the native jpegli encoder. The size limit is computed in
     * Long so Int overflow cannot slip past it. 100,663,296 bytes is 33,554,432 pixels, so 8192 ×
     * 4096 passes and anything larger returns null. An encoder exception also returns null.
     */
    fun encodeBitmap(bitmap: Bitmap, quality: Int): ByteArray? {
        val width = bitmap.width
        val height = bitmap.height
        if (width.toLong() * height * 3L > 100663296L) return null
        val rgb = ByteArray(width * height * 3)
        val row = IntArray(width)
        var offset = 0
        for (y in 0 until height) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (x in 0 until width) {
                val pixel = row[x]
                rgb[offset] = (pixel shr 16 and 0xFF).toByte()
                rgb[offset + 1] = (pixel shr 8 and 0xFF).toByte()
                rgb[offset + 2] = (pixel and 0xFF).toByte()
                offset += 3
            }
        }
        return runCatching {
            // Map the quality percent to a jpegli distance
            val clamped = quality.coerceIn(1, 100)
            // Higher quality gives a smaller distance. 100 maps to 0.01, and 30 to 99 is linear,
            // so 90 gives 1.0, the default 45 gives 5.05 and 30 gives 6.4. Below 30 a curve keeps
            // rising, with 29 giving about 6.51 and 1 about 23.87.
            val distance = if (clamped >= 100) {
                0.01f
            } else if (clamped >= 30) {
                (100 - clamped) * 0.09f + 0.1f
            } else {
                val q = clamped.toFloat()
                25.0f + (0.017666666f * q * q - q * 1.15f)
            }
            // Chroma stays at full resolution (444) from quality 95 up and is subsampled (420)
            // below that.
            JpegliCompressor.nativeCompressRgb(
                width, height, rgb, distance,
                if (quality >= 95) "444" else "420"
            )
        }.getOrNull()
    }

    /**
     * JPEG input is recompressed straight from its bytes; any other type is decoded with
     * ImageDecoder and re-encoded from pixels. The first argument of EncodeResult is 3 with every
     * failure message here, 5 when a decoded image outside imageMimeTypes is transparent, and 6
     * with encoded bytes. The decoded bitmap is recycled in finally whether encoding succeeds or
     * not.
     */
    fun encodeImageBytes(quality: Int, mime: String?, bytes: ByteArray): EncodeResult {
        if (mime != "image/jpeg" && mime != "image/jpg") {
            val supported = mime in imageMimeTypes
            val bitmap = runCatching {
                ImageDecoder.decodeBitmap(
                    ImageDecoder.createSource(ByteBuffer.wrap(bytes)),
                    DecodeListener()
                )
            }.getOrNull() ?: return EncodeResult(3, "Android image decoder failed", null)
            return try {
                if (!supported && PngInspector.isTransparent(bitmap)) {
                    EncodeResult(5, null, null)
                } else {
                    val encoded = encodeBitmap(bitmap, quality)
                    if (encoded == null) {
                        EncodeResult(3, "jpegli RGB encoder failed", null)
                    } else {
                        EncodeResult(6, null, encoded)
                    }
                }
            } finally {
                bitmap.recycle()
            }
        }
        val encoded = runCatching { JpegliCompressor.compress(bytes, quality) }.getOrNull()
        return if (encoded != null) {
            EncodeResult(6, null, encoded)
        } else {
            EncodeResult(3, "jpegli JPEG encoder failed", null)
        }
    }

    companion object {
        /**
         * Types that skip the transparency checks in compressItem and encodeImageBytes; of these,
         * only the two JPEG names are also overwritten in place.
         */
        val imageMimeTypes = setOf("image/jpeg", "image/jpg", "image/heic", "image/heif")
    }
}
