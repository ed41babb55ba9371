package app.chat

import com.dorvorix.qotfxj1.model.ChatMessage
import java.io.File

/**
 * Recompression and upload run on IO; the result is applied on Main using the clear timestamp
 * captured when the send began.
 */
internal suspend fun UploadImageCoroutine(
    needsRecompress: Boolean,
    dialog: ChatDialog,
    file0: File,
    msg0: ChatMessage,
    chatClearTs: Long
) {
    val uploadResult: UploadResult = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        RecompressImageCoroutine(needsRecompress, dialog, file0, msg0)
    }

    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        UploadResultCoroutine(msg0, dialog, chatClearTs, uploadResult)
    }
}
