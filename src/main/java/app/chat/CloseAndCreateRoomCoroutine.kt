/*
 * Closes an admin's old room and creates a new one with the same bearer token, then passes the new
 * room id to dialog.fetchRoomTokenAuth. Each failure shows a toast and returns early, and the
 * finally block resets the submit button to the login label on every path.
 */
package app.chat

import android.util.Log
import com.dorvorix.qotfxj1.model.RoomCloseRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import com.dalralia.app.R
import telrenix.ApiClient
import util.CrashUtils

/**
 * 协程：关闭旧房间并重新创建
 */
suspend fun closeAndCreateRoom(dialog: AdminLoginDialog, bearer: String, oldRoomId: String) {
    try {
        val service = ApiClient.service()

        // 关闭旧房间
        val closeResp = service.closeRoom(
            authorization = bearer,
            request = RoomCloseRequest(oldRoomId)
        )
        Log.d("AdminLoginDialog", "closeRoom resp: code=${closeResp.code} msg=${closeResp.message}")

        // A failed close stops here, so no new room is requested.
        if (!closeResp.isSuccess) {
            dialog.showToast("关闭旧房间失败：" + (closeResp.message ?: "未知错误"))
            return
        }

        // 创建新房间
        val createResp = service.createRoom(
            authorization = bearer,
            request = RoomCreateRequest("会议")
        )
        Log.d("AdminLoginDialog", "createRoom(重试) resp: code=${createResp.code} msg=${createResp.message}")

        val roomId = createResp.data?.roomId
        // A success code with a missing or blank room id also aborts.
        if (!createResp.isSuccess || roomId.isNullOrBlank()) {
            dialog.showToast(createResp.message ?: dialog.getString(R.string.error_network))
            return
        }

        dialog.fetchRoomTokenAuth(bearer, roomId)
    } catch (e: Exception) {
        Log.e("AdminLoginDialog", "closeAndCreate failed", e)
        val msg = when {
            // Only an HTTP 401 gets the auth-expired text; every other exception gets the generic
            // network message.
            e is retrofit2.HttpException && e.code() == 401 -> dialog.getString(R.string.error_auth_expired)
            else -> CrashUtils.errorMessage("网络异常，请稍后重试", e)
        }
        dialog.showToast(msg)
    } finally {
        dialog.updateSubmitButton(R.string.btn_login, false)
    }
}
