package room

import android.util.Log
import app.room.RoomActionRunnable
import app.room.RoomTask
import app.room.VideoSizeTask
import com.dalralia.client.ui.RoomActivity
import com.dorvorix.qotfxj1.model.MeetingUser
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler
import com.ss.bytertc.engine.type.RoomState

/**
 * The room screen's RTC events: the engine's (video frames, screen capture) and, through
 * roomHandler, the room's. Each is handed to the room's runnables on the main thread.
 */
class RoomRtcListener(val activity: RoomActivity) : IRTCVideoEventHandler() {

    val roomHandler: IRTCRoomEventHandler = object : IRTCRoomEventHandler() {
        override fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String) {
            Log.d("RoomRtcListener", "onRoomStateChanged: room=$roomId uid=$uid state=$state")
            val action = when (state) {
                // joined: the mic follows the screen's setting
                RoomState.JOINED -> 2
                RoomState.KICKED_OUT -> 4
                RoomState.DUPLICATE_LOGIN -> 5
                RoomState.ROOM_DISMISSED -> 6
                else -> 8
            }
            activity.runOnUiThread(RoomActionRunnable(activity, action))
        }

        override fun onUserJoined(userInfo: UserInfo, elapsed: Int) {
            activity.runOnUiThread(RoomTask(activity, userInfo.uid, 2))
        }

        override fun onUserLeave(uid: String, reason: Int) {
            activity.runOnUiThread(RoomTask(activity, uid, 0))
        }

        override fun onRoomMessageReceived(uid: String, message: String) {
            activity.runOnUiThread(RoomTask(activity, message, 1))
        }

        // A remote mic turned on shows in the user's entry.
        override fun onUserPublishStream(uid: String, mediaType: Int) {
            if (mediaType == RTCRoom.MEDIA_AUDIO) activity.runOnUiThread { update(uid) { it.copy(isAudioOn = true) } }
        }

        // A stopped video leaves the user's entry without a stream; a stopped mic shows as off.
        override fun onUserUnpublishStream(uid: String, mediaType: Int) {
            if (mediaType != RTCRoom.MEDIA_AUDIO) activity.runOnUiThread { setStream(uid, null) }
            else activity.runOnUiThread { update(uid) { it.copy(isAudioOn = false) } }
        }

        // The token is refreshed through the backend (RoomActivity.refreshRoomToken).
        override fun onTokenWillExpire() {
            activity.runOnUiThread(RoomActionRunnable(activity, 7))
        }
    }

    override fun onFirstRemoteVideoFrameDecoded(streamId: String, userId: String, width: Int, height: Int) {
        activity.runOnUiThread {
            setStream(userId, streamId)
            VideoSizeTask(activity, streamId, userId, width, height, 0).run()
        }
    }

    override fun onRemoteVideoSizeChanged(streamId: String, userId: String, width: Int, height: Int) {
        activity.runOnUiThread(VideoSizeTask(activity, streamId, userId, width, height, 1))
    }

    /** The user's entry in grid and list takes the stream (null: video off), so a tap can show it full screen. */
    private fun setStream(uid: String, streamId: String?) = update(uid) { it.copy(streamId = streamId, isVideoOn = streamId != null) }

    /** Changes the user's entry and shows it in grid and list. */
    private fun update(uid: String, change: (MeetingUser) -> MeetingUser) {
        val index = activity.participants.indexOfFirst { it.uid == uid }
        if (index < 0) return
        activity.participants[index] = change(activity.participants[index])
        activity.videoGridAdapter.submitList(activity.participants.toList())
        activity.userListAdapter.submitList(activity.participants.toList())
    }

    override fun onScreenCaptureStateChanged(capturing: Boolean, error: Int) {
        if (!capturing && error != 0) activity.runOnUiThread(RoomActionRunnable(activity, 3))
    }
}
