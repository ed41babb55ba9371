/*
 * Asks the backend to close the room as the given host; exceptions are only logged, never
 * rethrown.
 */
package app.room

import android.util.Log
import com.dorvorix.qotfxj1.model.RoomCloseRequest
import telrenix.ApiClient

internal suspend fun closeRoom(roomId: String, hostUid: String) {
    try {
        ApiClient.service().closeRoom(roomId, RoomCloseRequest(hostUid))
    } catch (e: Exception) {
        Log.e("RoomActivity", "closeRoom failed", e)
    }
}
