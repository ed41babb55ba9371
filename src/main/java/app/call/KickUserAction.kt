package app.call

import androidx.lifecycle.lifecycleScope
import app.room.kickUser
import com.dalralia.client.ui.RoomActivity
import com.dorvorix.qotfxj1.model.MeetingUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The kick confirm's action (kind 3, the only one used): asks the backend, as the host, to remove
 * [user] from the room. The user leaves the grid and list when the RTC room reports them gone.
 */
class KickUserAction(
    private val activity: RoomActivity,
    private val kind: Int,
    private val user: MeetingUser
) : () -> Unit {

    override fun invoke() {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            kickUser(activity.roomId, activity.localUid, user, activity)
        }
    }
}
