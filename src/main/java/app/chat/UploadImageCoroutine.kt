/*
 * Runs recompression and upload on the IO dispatcher, then applies the result on Main, where the
 * message list and room send are handled.
 */
package app.chat

import com.dorvorix.qotfxj1.model.ChatMessage
import java.io.File

internal suspend fun UploadImageCoroutine(
    needsRecompress: Boolean,
    dialog: ChatDialog,
    file: File,
    message: ChatMessage,
    chatClearTs: Long
) {
    val uploadResult: UploadResult = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        RecompressImageCoroutine(needsRecompress, dialog, file, message)
    }

    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        UploadResultCoroutine(message, dialog, chatClearTs, uploadResult)
    }
}
