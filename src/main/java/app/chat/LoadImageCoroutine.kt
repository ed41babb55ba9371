package app.chat

import android.net.Uri
import com.dorvorix.qotfxj1.model.ChatMessage

/**
 * The message's timestamp names the compressed file (prepareImageSource); chatClearTs is the clear
 * marker the upload result is later checked against. Compression runs on IO, message updates on Main.
 */
internal suspend fun LoadImageCoroutine(
    dialog: ChatDialog,
    uri: Uri,
    timestamp: Long,
    context: android.content.Context,
    placeholder: ChatMessage,
    chatClearTs: Long
) {
    val compressed = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        dialog.prepareImageSource(context, uri, timestamp)
    }

    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        ImageUriCoroutine(compressed, dialog, placeholder, chatClearTs)
    }
}
