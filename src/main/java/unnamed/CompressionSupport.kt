package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore

/**
 * The early look at an item's first bytes (up to 4 KB) made by ImageCompressor.readHeader. A file
 * that already carries the app's EXIF marker ("rcmp:" or "reclaim:" in its header) was compressed
 * before, e.g. before the stats database was cleared: it is recorded again in compressed_assets
 * (with no size change, so it adds nothing to the saved bytes) and skipped as "Already compressed".
 */
class HeaderProbe(
    val uri: String,
    val compressor: ImageCompressor,
    val relativePath: String?,
    val mimeType: String?,
    val size: Long,
) : (ByteArray) -> CompressionResult? {

    override operator fun invoke(header: ByteArray): CompressionResult? {
        val marked = MARKERS.any { ExifUtils.indexOfBytes(header.size, it, header) >= 0 }
        if (!marked) return null
        AndroidHelper.RECLAIM_STATS.recordCompressedAsset(
            compressor.context, uri, uri, relativePath, mimeType, size, size
        )
        return CompressionResult(false, size, size, uri, "Already compressed")
    }

    companion object {
        private val MARKERS = listOf("rcmp:", "reclaim:")
    }
}

/** Pixel-level alpha checks for images that may carry transparency (PNG, WebP, ...). */
object PngInspector {
    /** Types that cannot hold an alpha channel, so their pixels are never inspected. */
    val opaqueMimeTypes: Set<String> = setOf("image/jpeg", "image/jpg", "image/heic", "image/heif")

    /** The big-endian unsigned 32-bit value at [offset], as an Int (PNG chunk lengths). */
    fun readInt(offset: Int, bytes: ByteArray): Int =
        ((bytes[offset].toInt() and 0xFF) shl 24) or
            ((bytes[offset + 1].toInt() and 0xFF) shl 16) or
            ((bytes[offset + 2].toInt() and 0xFF) shl 8) or
            (bytes[offset + 3].toInt() and 0xFF)

    /** Decodes the image in software and tells whether any pixel is not fully opaque. */
    fun hasTransparentPixels(bytes: ByteArray): Boolean {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false
        // Large images are sampled down to about 16 MP, so the check does not run out of memory.
        var sample = 1
        while (bounds.outWidth.toLong() * bounds.outHeight / (sample.toLong() * sample) > 16_000_000L) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inSampleSize = sample
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return false
        return try {
            isTransparent(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    /** True when the bitmap has an alpha channel and at least one pixel with alpha below 255. */
    fun isTransparent(bitmap: Bitmap): Boolean {
        if (!bitmap.hasAlpha()) return false
        val width = bitmap.width
        val row = IntArray(width)
        for (y in 0 until bitmap.height) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (pixel in row) {
                if (pixel ushr 24 != 0xFF) return true
            }
        }
        return false
    }
}

/**
 * Decodes into a software bitmap: the default (often HARDWARE) allocation cannot be read with
 * Bitmap.getPixels, which ImageCompressor.encodeBitmap needs.
 */
class DecodeListener : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}

object MediaPermissions {
    /** True when the app holds the media-management special access (Android 12+). */
    fun canManageMedia(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && MediaStore.canManageMedia(context)
}
