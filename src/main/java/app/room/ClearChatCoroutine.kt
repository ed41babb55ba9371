package app.room

import android.util.Log
import android.widget.Toast
import com.dorvorix.qotfxj1.model.ChatClearRequest
import com.dalralia.client.ui.RoomActivity
import com.x0wp0xk.yt7esb4.R
import telrenix.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import rtc.ChatRoomHolder

/**
 * The request runs on the caller's dispatcher, and toasts switch to Main. Code 0 shows the success
 * text. Any other code shows the server message, and an exception shows the generic failure.
 */
internal suspend fun clearChat(roomId: String, hostUid: String, activity: RoomActivity) {
    try {
        val resp = ApiClient.service().clearChat(roomId, ChatClearRequest(hostUid))
        if (resp.code == 0) {
            withContext(Dispatchers.Main) {
                // The room hears of the clear from the host, whose own buffers empty the same way.
                val clear = JSONObject().put("type", "chat_clear").toString()
                ChatRoomHolder.room?.sendRoomMessage(clear)
                RoomTask(activity, clear, 1).run()
                Toast.makeText(activity, R.string.chat_cleared, Toast.LENGTH_SHORT).show()
            }
        } else {
            Log.e("RoomActivity", "clearChat failed: ${resp.message}")
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, resp.message, Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        Log.e("RoomActivity", "clearChat error", e)
        withContext(Dispatchers.Main) {
            Toast.makeText(activity, R.string.chat_clear_failed, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * The host's clear as RoomActivityAction kind 3 launches it from Java (a `suspend CoroutineScope.() -> Unit`).
 * The backend knows the host by uid; [token] only gates the launch there.
 */
class ClearChatCoroutine(
    private val token: String,
    private val roomId: String,
    private val activity: RoomActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = clearChat(roomId, activity.localUid, activity)
}
