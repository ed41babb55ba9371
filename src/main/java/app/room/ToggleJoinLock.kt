package app.room

import android.util.Log
import com.dalralia.client.ui.RoomActivity
import com.dorvorix.qotfxj1.model.RoomLockRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import telrenix.ApiClient

/**
 * The host's lock call, run on IO by the lock button: the backend's answer goes to RoomLockJob and
 * a failed request to NetworkErrorJob, each on the main thread. [token] is the host's bearer string.
 */
internal suspend fun toggleJoinLock(token: String, roomId: String, enable: Boolean, activity: RoomActivity) {
    val job: Any = try {
        RoomLockJob(ApiClient.service().lockRoom(token, RoomLockRequest(roomId, enable)), activity, null)
    } catch (e: Exception) {
        Log.e("RoomActivity", "toggleJoinLock failed", e)
        NetworkErrorJob(activity, null)
    }
    @Suppress("UNCHECKED_CAST")
    withContext(Dispatchers.Main, job as suspend CoroutineScope.() -> Unit)
}
