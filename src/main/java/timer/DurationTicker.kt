package timer

import android.os.SystemClock
import com.dalralia.client.ui.RoomActivity

/** Shows the time since the join (joinedAtMillis) as mm:ss, or h:mm:ss past an hour, every second. */
class DurationTicker(private val activity: RoomActivity) : Runnable {
    override fun run() {
        val seconds = (SystemClock.elapsedRealtime() - activity.joinedAtMillis) / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        activity.binding.tvDuration.text =
            if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
        activity.binding.tvDuration.postDelayed(this, 1000L)
    }
}
