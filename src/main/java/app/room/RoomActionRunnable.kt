/*
 * Wraps one numbered room action in a Runnable so it can be posted and run later against the
 * activity. run() chooses the work by actionId: it re-applies the mute state, ends a failed screen
 * share, brings the camera back after sharing, refreshes the token, fails the join, ends the room
 * or finishes. Any id not listed only re-activates the local video cell. Only ids 1, 2 and 8 skip
 * their work once the activity is finishing or destroyed.
 */
package app.room

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dalralia.client.ui.RoomActivity
import com.x0wp0xk.yt7esb4.R
import kotlinx.coroutines.launch
import rtc.ChatRoomHolder

class RoomActionRunnable(
    private val activity: RoomActivity,
    private val actionId: Int
) : Runnable {

    override fun run() {
        when (actionId) {
            2 -> {
                // Mute is the inverse of audioEnabled, so audioEnabled = false mutes the engine's
                // audio.
                if (!activity.isFinishing && !activity.isDestroyed) ChatRoomHolder.setAudioMuted(!activity.audioEnabled)
            }

            3 -> {
                // Does nothing unless a share is still marked active.
                if (activity.screenSharing) {
                    Toast.makeText(activity, R.string.screen_share_failed, Toast.LENGTH_LONG).show()
                    activity.stopScreenShare()
                }
            }

            // screen sharing has stopped: turn the camera back on
            1 -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Log.d("RoomActivity", "stopScreenShare 完成，恢复摄像头")
                    activity.cameraOn = true
                    activity.binding.btnCamera.setImageResource(R.drawable.ic_cam_on)
                    activity.binding.tvCameraLabel.setText(R.string.cam_on)
                    ChatRoomHolder.setCameraEnabled(true)
                    // A missing local entry (index -1) skips the model update; otherwise a copy
                    // with video on replaces it, and toList() hands the adapter a new list rather
                    // than the mutable participants.
                    val localIndex = activity.participants.indexOfFirst { it.uid == activity.localUid }
                    if (localIndex >= 0) {
                        activity.participants[localIndex] = activity.participants[localIndex].copy(isVideoOn = true)
                        activity.videoGridAdapter.submitList(activity.participants.toList())
                    }
                    // The local cell is re-activated apart from the list update, and only if the
                    // grid has one.
                    activity.videoGridAdapter.findVideoCell(activity.localUid)?.let {
                        ChatRoomHolder.setVideoCellActive(it, true)
                    }
                }
            }

            7 -> {
                // refreshRoomToken runs in lifecycleScope, so it is cancelled with the activity.
                activity.lifecycleScope.launch { activity.refreshRoomToken() }
            }

            8 -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Toast.makeText(activity, R.string.error_join_failed, Toast.LENGTH_LONG).show()
                    activity.finish()
                }
            }

            // Ids 4 and 5 both end the room with true; 6 passes false.
            4 -> {
                activity.onRoomEnded(true)
            }

            6 -> {
                activity.onRoomEnded(false)
            }

            5 -> {
                activity.onRoomEnded(true)
            }

            // Finishes without the isFinishing check that ids 1, 2 and 8 make.
            0 -> {
                activity.finish()
            }

            else -> {
                activity.videoGridAdapter.findVideoCell(activity.localUid)?.let {
                    ChatRoomHolder.setVideoCellActive(it, true)
                }
            }
        }
    }
}
