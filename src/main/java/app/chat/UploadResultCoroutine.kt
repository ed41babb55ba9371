package app.chat

import android.util.Log
import rtc.ChatRoomHolder
import com.dorvorix.qotfxj1.model.ChatMessage

internal fun UploadResultCoroutine(
    message: ChatMessage,
    dialog: ChatDialog,
    chatClearTs: Long,
    result: UploadResult
) {
    // Both pending entries are removed before the clear check, so a dropped result still frees the
    // timestamp for a later retry.
    ChatDialog.pendingTimestamps.remove(message.timestamp)
    dialog.pendingMessages.remove(message.timestamp)
    // A missing clear-timestamp provider counts as 0. An upload started with chatClearTs 0
    // therefore still applies, while one started before a clear that set a new value is dropped.
    val currentClearTs = dialog.chatClearTimestamp?.invoke() ?: 0L
    if (chatClearTs != currentClearTs) {
        Log.i("ChatDialog", "upload dropped after chat clear: ts=${message.timestamp}")
        return
    }
    when (result) {
        is ResultSuccess -> {
            Log.d("ChatDialog", "uploadImageAndUpdate: url=${result.url}")
            val updatedMsg = message.copy(
                content = result.url,
                status = ChatMessage.MessageStatus.SUCCESS
            )
            dialog.updateMessage(updatedMsg)

            // The room message gets a new send time rather than the local message's timestamp.
            val ts = System.currentTimeMillis()
            val rtsJson = ChatMessage(
                sender = ChatRoomHolder.localUserId,
                content = result.url,
                type = ChatMessage.MessageType.IMAGE,
                timestamp = ts,
                isMe = true
            ).toRtsJson()
            // With no room held, ret is null and nothing is sent, even though the local message
            // already shows SUCCESS.
            val ret = ChatRoomHolder.room
                ?.sendRoomMessage(rtsJson)
            Log.d("RTCEngineWrapper", "sendImageMessage: ret=$ret room=${ChatRoomHolder.room != null} url=${result.url}")
        }
        is ResultFailure -> {
            Log.w("ChatDialog", "uploadImageAndUpdate: ${result.message}")
            dialog.updateMessage(message.copy(status = ChatMessage.MessageStatus.FAILED))
            // The toast is shown only while the dialog's view exists, but the FAILED status is
            // always applied.
            if (dialog.binding != null) dialog.showToast(result.message)
        }
    }
}
