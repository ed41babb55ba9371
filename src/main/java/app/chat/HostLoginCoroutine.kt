/*
 * Logs a host in by account, saves the account in shared preferences, then creates a room with the
 * returned bearer token and passes its id to dialog.fetchRoomTokenAuth. Code 1005 with a room id
 * sends control to dialog.showRoomExistsDialog instead. authStage lets the catch block tell a 401
 * during room creation from one during login. The finally block resets the submit button on every
 * path.
 */
package app.chat

import android.content.Context
import android.util.Log
import com.dorvorix.qotfxj1.model.HostLoginRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import com.dalralia.app.R
import telrenix.ApiClient
import util.CrashUtils

/**
 * 协程：主持人登录 + 创建房间
 */
suspend fun hostLogin(account: String, dialog: AdminLoginDialog) {
    var authStage = "login" // 标记是登录失败还是创建房间失败
    try {
        val service = ApiClient.service()

        val loginResp = service.hostLogin(HostLoginRequest(account))
        Log.d("AdminLoginDialog", "hostLogin resp: code=${loginResp.code} msg=${loginResp.message}")

        val token = loginResp.data?.token
        // A missing or blank token aborts even when isSuccess holds, since no bearer header can be
        // built from it.
        if (!loginResp.isSuccess || token.isNullOrBlank()) {
            val readableMsg = loginResp.message ?: dialog.getString(R.string.error_host_not_found)
            dialog.showToast(readableMsg)
            return
        }

        val bearer = "Bearer $token"
        // 登录成功，保存账号
        dialog.requireContext()
            .applicationContext
            .getSharedPreferences("admin_login", Context.MODE_PRIVATE)
            .edit()
            .putString("last_account", account)
            .apply()

        // This is set only after login succeeds and the account is saved, so an exception caught
        // from here on counts as a creation failure.
        authStage = "create"
        dialog.updateSubmitButton(R.string.loading_creating, true)

        // 创建房间
        val createResp = service.createRoom(
            authorization = bearer,
            request = RoomCreateRequest("会议")
        )
        Log.d("AdminLoginDialog", "createRoom resp: code=${createResp.code} msg=${createResp.message}")

        // Code 1005 with a room id: the account already has that room, so the room-exists dialog
        // asks to close it and create a new one. Without an id it falls through to the normal
        // success check, which fails unless isSuccess holds.
        if (createResp.code == 1005) {
            val existingRoomId = createResp.data?.roomId
            if (!existingRoomId.isNullOrBlank()) {
                // 返回 1005 且带房间号时询问是否关闭后新建
                dialog.updateSubmitButton(R.string.btn_login, false)
                // The button is reset before the dialog opens, and finally resets it again on
                // return.
                dialog.showRoomExistsDialog(bearer, existingRoomId)
                return
            }
        }

        val roomId = createResp.data?.roomId
        if (!createResp.isSuccess || roomId.isNullOrBlank()) {
            dialog.showToast(createResp.message ?: dialog.getString(R.string.error_network))
            return
        }

        // 获取房间 Token
        dialog.fetchRoomTokenAuth(bearer, roomId)
    } catch (e: Exception) {
        Log.e("AdminLoginDialog", "login/createRoom failed", e)
        val msg = when {
            // During login a 401 falls through to the generic message; only during creation does
            // it mean expired auth.
            authStage == "create" && e is retrofit2.HttpException && e.code() == 401 -> dialog.getString(R.string.error_auth_expired)
            else -> CrashUtils.errorMessage("网络异常，请稍后重试", e)
        }
        dialog.showToast(msg)
    } finally {
        dialog.updateSubmitButton(R.string.btn_login, false)
    }
}
