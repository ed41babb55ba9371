package tasks

import android.os.Handler
import android.os.Looper
import com.ss.bytertc.engine.RTSRoom
import rtc.ChatRoomHolder

/**
 * The room heartbeat: every 10 s, while the room it first ran in is still held, tells the room this
 * user's id and nickname (a user_info message), so everyone keeps the nickname.
 */
class HeartbeatTask(private val uid: String, private val nickname: String) : Runnable {
    private val handler = Handler(Looper.getMainLooper())
    private var room: RTSRoom? = null

    override fun run() {
        val current = ChatRoomHolder.rtsRoom ?: return
        if (room != null && room !== current) return
        room = current
        ChatRoomHolder.bindLocal(uid, nickname)
        handler.postDelayed(this, INTERVAL_MS)
    }

    companion object {
        const val INTERVAL_MS = 10_000L
    }
}
