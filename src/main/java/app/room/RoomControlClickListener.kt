/*
 * Handles clicks for the room's control buttons, and actionId picks which button an instance acts
 * for. onClick changes the activity's shared state, such as audioEnabled, cameraOn, participants,
 * chatBuffer and roomLocked. It then mirrors that state into the engine through ChatRoomHolder and
 * into the button icons and labels. Steps that need the user's consent go through the activity's
 * launchers or dialogs, and the lock toggle runs in an IO coroutine in lifecycleScope.
 */
package app.room

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.chat.ChatDialog
import app.chat.ScrollToBottomTask
import com.dorvorix.qotfxj1.model.ChatMessage
import com.dalralia.client.ui.RoomActivity
import com.ss.bytertc.engine.data.CameraId
import com.x0wp0xk.yt7esb4.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rtc.ChatRoomHolder

class RoomControlClickListener(
    private val activity: RoomActivity,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionId) {
            // toggle the local microphone
            2 -> {
                // The flag flips first, and publishing, icon, label and the participant row all
                // read the new value; turning off gives publishStreamAudio(false) and ic_mic_off.
                activity.audioEnabled = !activity.audioEnabled
                val enable = activity.audioEnabled
                ChatRoomHolder.room?.publishStreamAudio(enable)
                activity.binding.btnMic.setImageResource(
                    if (activity.audioEnabled) R.drawable.ic_mic_on else R.drawable.ic_mic_off
                )
                activity.binding.tvMicLabel.setText(if (activity.audioEnabled) R.string.mic_on else R.string.mic_off)
                // Each adapter gets its own toList() copy; if the local uid is absent, only the
                // engine and the button change.
                val idx = activity.participants.indexOfFirst { it.uid == activity.localUid }
                if (idx >= 0) {
                    activity.participants[idx] = activity.participants[idx].copy(isAudioOn = activity.audioEnabled)
                    activity.videoGridAdapter.submitList(activity.participants.toList())
                    activity.userListAdapter.submitList(activity.participants.toList())
                }
            }

            // toggle the camera, asking for the permission first if needed
            3 -> {
                // Permission is checked only when turning the camera on. Without the grant, the
                // launcher starts and onClick returns before toggleCamera, so the camera state is
                // unchanged here.
                if (!activity.cameraOn &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                ) {
                    activity.cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                    return
                }
                activity.toggleCamera()
            }

            // start or stop screen sharing
            4 -> {
                // Stopping needs confirmation, and the trailing lambda is what runs when the user
                // confirms.
                if (activity.screenSharing) {
                    activity.showConfirmDialog(
                        R.drawable.ic_screen_share,
                        R.color.accent_amber,
                        activity.getString(R.string.btn_stop_share),
                        activity.getString(R.string.confirm_stop_share),
                        activity.getString(R.string.btn_stop_share),
                        R.color.brand_red
                    ) {
                        activity.stopScreenShare()
                    }
                } else {
                    // cameraOnBeforeShare records the camera state before anything changes; if it
                    // was on, the camera is disabled and its button shows off before capture is
                    // requested.
                    activity.cameraOnBeforeShare = activity.cameraOn
                    Log.d("RoomActivity", "toggleScreenShare: 开启屏幕共享（之前摄像头状态=${activity.cameraOnBeforeShare}）")
                    if (activity.cameraOnBeforeShare) {
                        ChatRoomHolder.setCameraEnabled(false)
                        activity.cameraOn = false
                        activity.binding.btnCamera.setImageResource(R.drawable.ic_cam_off)
                        activity.binding.tvCameraLabel.setText(R.string.cam_off)
                        Log.d("RoomActivity", "toggleScreenShare: 摄像头已停止并取消发布，准备开启屏幕共享")
                    }
                    // as? gives null when the service is missing; then no capture is requested,
                    // and a camera switched off above stays off.
                    val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
                    if (manager == null) {
                        Log.w("RoomActivity", "requestScreenCapture: 无法获取 MediaProjectionManager")
                    } else {
                        Log.d("RoomActivity", "requestScreenCapture: 请求屏幕采集授权")
                        val intent: Intent = manager.createScreenCaptureIntent()
                        // The user's answer comes back through screenCaptureLauncher; sharing
                        // itself does not start here.
                        activity.screenCaptureLauncher.launch(intent)
                    }
                }
            }

            // open the chat dialog; messages still sending are marked as failed
            5 -> {
                // Own messages still marked UPLOADING become FAILED before they are copied into the
                // dialog.
                activity.chatBuffer.replaceAll {
                    if (it.isMe && it.status == ChatMessage.MessageStatus.UPLOADING) it.copy(status = ChatMessage.MessageStatus.FAILED) else it
                }
                val dialog = ChatDialog()
                // With an empty buffer the dialog opens without a submitted list.
                if (activity.chatBuffer.isNotEmpty()) {
                    // The dialog's own list is cleared and then filled from the buffer; the
                    // adapter gets a copy, with ScrollToBottomTask run once the list is committed.
                    val messages = dialog.messages
                    messages.clear()
                    messages.addAll(activity.chatBuffer)
                    dialog.messageAdapter.submitList(messages.toList(), ScrollToBottomTask(dialog, 1))
                }
                // Both callbacks go through activity.handler.post, so the activity's update runs
                // later on the handler's thread and not inside the dialog's call.
                dialog.onMessageAdded = { msg -> activity.handler.post { RoomActivity.appendChat(activity, msg) } }
                dialog.onMessageUpdated = { update -> activity.handler.post { activity.updateChatItem(update) } }
                // The lambda makes the dialog read the current chatClearMark on each call; a local
                // clear sets that mark to now, in milliseconds.
                dialog.chatClearTimestamp = { activity.chatClearMark }
                // Host status rests only on adminToken being non-null.
                dialog.isHost = activity.adminToken != null
                dialog.onClearMessagesLocally = { activity.chatClearMark = System.currentTimeMillis() }
                // The host's clear: the dialog's confirm runs RoomActivityAction 3 (the backend call).
                dialog.onClearChat = { RoomActivityAction(activity, 3).invoke() }
                activity.chatDialog = dialog
                dialog.show(activity.supportFragmentManager, "ChatDialog")
                // The unread badge is reset and hidden while the dialog is showing.
                activity.unreadCount = 0
                activity.binding.unreadBadge.visibility = View.GONE
            }

            // Ids 1 and 7 do the same thing.
            1 -> activity.toggleUserListPanel()
            7 -> activity.toggleUserListPanel()

            8 -> {
                // The text shown in the room id label is what gets copied; if it is empty, nothing
                // is copied and no toast appears.
                val roomIdText = activity.binding.tvRoomId.text.toString()
                if (roomIdText.isNotEmpty()) {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("room_id", roomIdText))
                    Toast.makeText(activity, R.string.room_id_copied, Toast.LENGTH_SHORT).show()
                }
            }

            6 -> activity.showLeaveDialog()

            // switch between front and back camera
            0 -> {
                // With the camera off, this only shows a tip. Otherwise front becomes back and any
                // other id becomes front, and the new id is stored before the engine switches; a
                // null engine changes only the stored id.
                if (!activity.cameraOn) {
                    Toast.makeText(activity, R.string.tip_camera_off, Toast.LENGTH_SHORT).show()
                } else {
                    val camId = if (ChatRoomHolder.cameraId == CameraId.CAMERA_ID_FRONT) CameraId.CAMERA_ID_BACK else CameraId.CAMERA_ID_FRONT
                    ChatRoomHolder.cameraId = camId
                    ChatRoomHolder.engine?.switchCamera(camId)
                }
            }

            // host only: lock or unlock joining the room
            else -> {
                // A null adminToken means nothing happens, and an empty roomId returns from
                // onClick. The button is disabled before the launch so repeat taps can't start a
                // second request. enable is the inverse of roomLocked, so an unlocked room sends
                // true.
                activity.adminToken?.let { token ->
                    val roomId = activity.roomId.takeIf { it.isNotEmpty() } ?: return
                    val enable = !activity.roomLocked
                    activity.binding.btnLockRoom.isEnabled = false
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        toggleJoinLock(token, roomId, enable, activity)
                    }
                }
            }
        }
    }
}
