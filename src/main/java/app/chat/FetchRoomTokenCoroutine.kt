/*
 * Requests a room token for a room id and nickname and hands the raw response to
 * dialog.handleRoomTokenResponse. FetchRoomTokenCoroutine wraps this as a suspend function taking
 * a CoroutineScope, so it can be launched from Java.
 */
package app.chat

import android.util.Log
import android.widget.Toast
import com.dorvorix.qotfxj1.model.TokenRequest
import kotlinx.coroutines.CoroutineScope
import telrenix.ApiClient
import util.CrashUtils

/**
 * 协程：获取房间 Token
 */
suspend fun fetchRoomToken(roomId: String, nickname: String, dialog: JoinRoomDialog) {
    try {
        val service = ApiClient.service()
        val resp = service.fetchRoomToken(TokenRequest(roomId, nickname))
        dialog.handleRoomTokenResponse(resp, roomId, nickname)
    } catch (e: Exception) {
        // Loading is cleared here only when the call throws.
        dialog.setLoading(false)
        Log.e("JoinRoomDialog", "fetchRoomToken failed", e)
        val msg = CrashUtils.errorMessage("网络异常，请稍后重试", e)
        Toast.makeText(dialog.requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}

/** The join button's launch body, started from Java: runs [fetchRoomToken]. */
class FetchRoomTokenCoroutine(
    val roomId: String,
    val nickname: String,
    val dialog: JoinRoomDialog
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchRoomToken(roomId, nickname, dialog)
}
