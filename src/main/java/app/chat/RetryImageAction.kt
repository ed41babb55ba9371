/*
 * A callable whose behaviour depends on kind. With kind 0 it retries a failed image message and
 * returns Unit. With any other kind it reads the argument as a timestamp and returns
 * dialog.pendingMessages' entry for it, or null. A retry is refused while the timestamp is still
 * pending. If the local file is gone, the picker reopens. Otherwise the message is marked
 * UPLOADING and resent with isRetry.
 */
package app.chat

import android.util.Log
import com.dorvorix.qotfxj1.model.ChatMessage
import com.x0wp0xk.yt7esb4.R

class RetryImageAction(private val dialog: ChatDialog, private val kind: Int) :
    (Any) -> Any? {
    override fun invoke(args: Any): Any? = when (kind) {
        0 -> {
            val msg = args as ChatMessage
            Log.d("ChatDialog", "retryImageMessage: ts=${msg.timestamp}")
            when {
                msg.timestamp in ChatDialog.pendingTimestamps -> {
                    // 上次发送仍在进行中，提示用户等待。
                    dialog.showToast(dialog.getString(R.string.chat_image_in_flight))
                }

                else -> {
                    // A file that maps from the message but no longer exists on disk is treated as
                    // missing.
                    val file = ChatDialog.toLocalFile(msg)?.takeIf { it.exists() }
                    if (file == null) {
                        // 本地图片已不存在：提示并让用户重新选图。
                        dialog.showToast(dialog.getString(R.string.chat_image_expired))
                        dialog.openImagePicker()
                    } else {
                        // The status becomes UPLOADING before resending, so the list shows the retry
                        // at once.
                        val retryMsg = msg.copy(status = ChatMessage.MessageStatus.UPLOADING)
                        dialog.updateMessage(retryMsg)

                        dialog.sendMessage(retryMsg, file, isRetry = true)
                    }
                }
            }
            Unit
        }

        else -> {
            // Any Number is accepted, so an Int timestamp is widened to Long before the lookup.
            val ts = (args as Number).toLong(); dialog.pendingMessages[ts]
        }
    }
}
