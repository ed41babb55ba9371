package app.chat

import android.net.Uri
import com.dorvorix.qotfxj1.model.ChatMessage

/**
 * chatClearTs goes to prepareImageSource; chatClearTimestamp is the value the upload result is
 * later checked against. Compression runs on IO, message updates on Main.
 */
internal suspend fun LoadImageCoroutine(
    dialog: ChatDialog,
    uri: Uri,
    chatClearTs: Long,
    context: android.content.Context,
    placeholder: ChatMessage,
    chatClearTimestamp: Long
) {
    val compressed = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        dialog.prepareImageSource(context, uri, chatClearTs)
    }

    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        ImageUriCoroutine(compressed, dialog, placeholder, chatClearTimestamp)
    }
}
