package picker

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.chat.ChatDialog
import app.chat.LoadImageCoroutine
import com.dorvorix.qotfxj1.model.ChatMessage
import kotlinx.coroutines.launch
import rtc.ChatRoomHolder

/**
 * Result of the chat's image picker (kind 3): the picked image is shown at once as a sending
 * message, compressed into chat_pending/ and uploaded. A cancelled pick does nothing.
 */
class ResultCallback(private val kind: Int, private val dialog: ChatDialog) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val uri = result.data?.data
        if (kind != 3 || result.resultCode != Activity.RESULT_OK || uri == null) return
        val timestamp = System.currentTimeMillis()
        val placeholder = ChatMessage(
            ChatRoomHolder.localUserId, "", ChatMessage.MessageType.IMAGE, timestamp, true,
            uri.toString(), ChatMessage.MessageStatus.UPLOADING
        )
        dialog.addMessage(placeholder, true)
        // The clear marker at pick time; the upload is dropped when the chat is cleared meanwhile.
        val chatClearTs = dialog.chatClearTimestamp?.invoke() ?: 0L
        val context = dialog.requireContext().applicationContext
        dialog.lifecycleScope.launch {
            LoadImageCoroutine(dialog, uri, timestamp, context, placeholder, chatClearTs)
        }
    }
}
