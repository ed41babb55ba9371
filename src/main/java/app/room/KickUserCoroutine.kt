/*
 * Asks the backend to remove one participant on the host's behalf, and shows a toast on the main
 * thread whenever that does not succeed.
 */
package app.room

import android.util.Log
import android.widget.Toast
import com.dorvorix.qotfxj1.model.KickUserRequest
import com.dorvorix.qotfxj1.model.MeetingUser
import com.dalralia.client.ui.RoomActivity
import com.x0wp0xk.yt7esb4.R
import telrenix.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun kickUser(roomId: String, hostUid: String, target: MeetingUser, activity: RoomActivity) {
    try {
        val resp = ApiClient.service().kickUser(roomId, KickUserRequest(hostUid, target.uid))
        // A zero code means success and shows nothing; any other code shows the server's message
        // exactly as returned.
        if (resp.code != 0) {
            Log.e("RoomActivity", "kickUser failed: ${resp.message}")
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, resp.message, Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        Log.e("RoomActivity", "kickUser error", e)
        // Thrown errors show a fixed string instead; the toast goes through Dispatchers.Main so
        // the call works from whichever dispatcher runs it.
        withContext(Dispatchers.Main) {
            Toast.makeText(activity, R.string.kick_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
