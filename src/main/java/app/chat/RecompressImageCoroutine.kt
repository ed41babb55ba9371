/*
 * Chooses which file to upload, then uploads it through dialog.uploadImage, keyed by the message
 * timestamp. When needsRecompress is set, an image whose longer side exceeds 1280 is re-encoded as
 * JPEG at quality 60. Any exception during recompression is logged and the original file is
 * uploaded.
 */
package app.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.image.ImageSizing
import com.dorvorix.qotfxj1.model.ChatMessage
import java.io.File
import java.io.FileOutputStream

internal suspend fun RecompressImageCoroutine(
    needsRecompress: Boolean,
    dialog: ChatDialog,
    originalFile: File,
    message: ChatMessage
): UploadResult {
    var file = originalFile
    if (needsRecompress) {
        try {
            file = recompressForRetry(file)
        } catch (e: Exception) {
            Log.e("ChatDialog", "recompressForRetry error", e)
            // 失败降级：继续用原文件上传
        }
    }
    return dialog.uploadImage(file, message.timestamp)
}

private fun recompressForRetry(file: File): File {
    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, opts)
    // Unreadable bounds, such as a non-image file, leave the file as it is.
    if (opts.outWidth <= 0 || opts.outHeight <= 0) return file
    val maxDim = Math.max(opts.outWidth, opts.outHeight)
    // For example, 4000x3000 has a longer side of 4000, so it is resampled, while 1280x720 is
    // returned untouched.
    if (maxDim <= 1280) return file

    val sampleSize = ImageSizing.calculateInSampleSize(opts.outWidth, opts.outHeight, 1280)
    val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
    val bmp: Bitmap = BitmapFactory.decodeFile(file.path, decodeOpts) ?: return file

    // The temporary file sits next to the original, so renameTo stays within the same directory.
    val tmp = File(file.parentFile, file.name + ".tmp")
    FileOutputStream(tmp).use { fos ->
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos)
    }
    bmp.recycle()
    if (tmp.length() > 0L) {
        // 用压缩结果替换原文件；替换失败时改用临时文件
        if (file.delete() && tmp.renameTo(file)) return file
        return if (tmp.exists()) tmp else file
    }
    // 压缩失败，清理临时文件
    tmp.delete()
    return file
}
