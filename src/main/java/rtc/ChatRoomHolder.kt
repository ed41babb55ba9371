package rtc

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.RTSRoom
import com.ss.bytertc.engine.data.CameraId
import org.json.JSONObject
import room.RoomRtcListener

/**
 * The one RTC holder of the app: the engine, the joined room, the local user and the room's event
 * listener, shared by the room screen and the chat. RtcManager is its video and screen half.
 */
object ChatRoomHolder {
    @JvmStatic
    var engine: RTCVideo? = null

    /** The joined room; the chat sends through the same room as rtsRoom. */
    @JvmStatic
    var room: RTCRoom? = null
        set(value) {
            field = value
            rtsRoom = value
        }

    @JvmField
    var rtsRoom: RTSRoom? = null

    @JvmStatic
    var listener: RoomRtcListener? = null

    @JvmStatic
    var nickname = ""

    @JvmField
    var localUserId = ""

    @JvmStatic
    var cameraId = CameraId.CAMERA_ID_FRONT

    /** Throws when the engine can't be made, so the room screen can end. */
    @JvmStatic
    fun initEngine(context: Context, appId: String, handler: RoomRtcListener) {
        engine = RTCVideo.createRTCVideo(context.applicationContext, appId, handler)
            ?: throw IllegalStateException("RTC engine not created for app id $appId")
        listener = handler
        cameraId = CameraId.CAMERA_ID_FRONT
    }

    @JvmStatic
    fun destroyEngine() {
        RtcManager.localContainer = null
        engine?.destroy()
        engine = null
        room = null
        listener = null
        localUserId = ""
    }

    /** Starts or stops the camera and its publishing; on, the preview goes back to the last local cell. */
    @JvmStatic
    fun setCameraEnabled(enabled: Boolean) {
        val engine = engine ?: return
        if (enabled) {
            engine.startVideoCapture()
            RtcManager.localContainer?.let { if (it.childCount == 0) RtcManager.setupLocalVideo(it, false) }
        } else {
            engine.stopVideoCapture()
        }
        room?.publishStreamVideo(enabled)
    }

    @JvmStatic
    fun setAudioMuted(muted: Boolean) {
        room?.publishStreamAudio(!muted)
    }

    /** Takes the local preview out of the cell. */
    @JvmStatic
    fun clearLocalView(cell: FrameLayout) {
        cell.removeAllViews()
        engine?.setLocalVideoCanvas(null)
    }

    /** Ends a screen share; onDone (the camera's way back) runs afterwards. */
    @JvmStatic
    fun resetCamera(context: Context, onDone: (() -> Any?)?) {
        Log.d("RTCEngineWrapper", "resetCamera: screen share stopped")
        RtcManager.stopScreenCapture()
        onDone?.invoke()
    }

    /** Empties a container, unbinding every stream drawn in it. */
    @JvmStatic
    fun resetContainer(container: FrameLayout) {
        RtcManager.unbind(container)
        container.removeAllViews()
    }

    /** Active: the local preview is drawn in the cell; else it is taken out. */
    @JvmStatic
    fun setVideoCellActive(cell: FrameLayout, active: Boolean) {
        if (active) RtcManager.setupLocalVideo(cell, false) else clearLocalView(cell)
    }

    /** A user joined: asks for their camera video (its first frame then reaches the listener). */
    @JvmStatic
    fun addUserView(uid: String) {
        room?.subscribeStream(uid)
    }

    /** Tells the room this user's id and nickname (a user_info message). */
    @JvmStatic
    fun bindLocal(uid: String, nickname: String) {
        localUserId = uid
        this.nickname = nickname
        val json = JSONObject().put("type", "user_info").put("userId", uid).put("nickname", nickname).toString()
        room?.sendRoomMessage(json)
    }

    @JvmStatic
    fun renderStream(streamId: String, container: FrameLayout, renderMode: Int) {
        RtcManager.setupRemoteVideo(streamId, container, renderMode)
    }
}
