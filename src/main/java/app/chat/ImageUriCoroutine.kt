/*
 * Finishes image preparation on the main thread. A null file marks the placeholder FAILED, with a
 * toast only while the dialog's view exists. A compressed file becomes the placeholder's local
 * URI, and the message is then sent with that file.
 */
package app.chat

import android.net.Uri
import com.dorvorix.qotfxj1.model.ChatMessage
import java.io.File

internal fun ImageUriCoroutine(
    compressed: File?,
    dialog: ChatDialog,
    placeholder: ChatMessage,
    chatClearTs: Long,
) {
    if (compressed == null) {
        // 压缩失败：标记消息失败，视图仍在时提示。
        val failedMsg = placeholder.copy(status = ChatMessage.MessageStatus.FAILED)
        dialog.updateMessage(failedMsg)
        if (dialog.binding != null) {
            dialog.showToast("图片读取失败，请重新选择")
        }
        return
    }

    // 压缩成功，更新消息的本地 URI 并启动上传。
    val localUri = Uri.fromFile(compressed).toString()
    val readyMsg = placeholder.copy(localUri = localUri)
    dialog.updateMessage(readyMsg)
    // 透传发起时的清屏时间戳，isRetry 使用默认值。
    dialog.sendMessage(readyMsg, compressed, chatClearTs = chatClearTs)
}
