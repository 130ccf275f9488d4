package unnamed

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import java.util.LinkedHashSet

/**
 * compressPreview's work, run on its own thread: the newest photo of the gallery compressed at [quality] with
 * ImageCompressor's encoder. The reply, on the main thread, is {uri, name, mimeType, quality, originalSize,
 * compressedSize, bytes} with the compressed bytes, or an error (NO_PHOTO when the gallery has no photo,
 * PREVIEW_FAILED when it cannot be read or encoded).
 */
class PreviewTask(
    val context: Context,
    val quality: Int,
    val activity: Activity,
    val result: CallResult
) : Runnable {

    override fun run() {
        val reply: (CallResult) -> Unit = try {
            preview()
        } catch (e: Exception) {
            { it.error(null, "PREVIEW_FAILED", e.message ?: e.toString()) }
        }
        activity.runOnUiThread { reply(result) }
    }

    private fun preview(): (CallResult) -> Unit {
        val resolver = context.contentResolver
        val cursor = resolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE
            ),
            null,
            null,
            MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC"
        )
        val newest = cursor?.use {
            if (!it.moveToFirst()) null
            else Triple(
                it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
                it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE))
            )
        } ?: return { it.error(null, "NO_PHOTO", "No photo in the gallery to preview") }

        val (id, name, mime) = newest
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        val original = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: return { it.error(null, "PREVIEW_FAILED", "Cannot read $uri") }

        val encoded = ImageCompressor(context, LinkedHashSet()).encodeImageBytes(quality, mime, original)
        val bytes = encoded.bytes
            ?: return { it.error(null, "PREVIEW_FAILED", encoded.error ?: "The photo cannot be compressed") }
        val preview = mapOf(
            "uri" to uri.toString(),
            "name" to name,
            "mimeType" to mime,
            "quality" to quality,
            "originalSize" to original.size,
            "compressedSize" to bytes.size,
            "bytes" to bytes
        )
        return { it.success(preview) }
    }
}
