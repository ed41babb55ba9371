/*
 * Drives RoomActivity under Robolectric through its own buttons and checks each effect on three
 * levels: the views, the RTC room held by ChatRoomHolder, and the backend reached through
 * ApiClient. Every test first starts BackendStandIn and resets LocalRtcServer, so rooms and users
 * from earlier tests do not carry over. Guest tests open a fixed room id with a fixed uid and
 * token. Host tests log in as host4, take a fresh room and a host token, then open the activity
 * with the bearer as admin token. Effects that arrive asynchronously are awaited by polling, with
 * the main looper idled between checks.
 */
package app.room

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.dalralia.client.ui.RoomActivity
import com.dalralia.resources.R
import com.dorvorix.qotfxj1.model.RoomLockRequest
import com.dorvorix.qotfxj1.model.TokenRequest
import com.ss.bytertc.engine.LocalRtcServer
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.CameraId
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rtc.ChatRoomHolder
import telrenix.ApiClient
import testing.BackendStandIn
import java.time.Duration

/** The room's controls, each from RoomActivity's own buttons. */
@RunWith(RobolectricTestRunner::class)
class RoomControlsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks ApiClient.service(), which returns its one lazily built room
     * service.
     */
    private val api get() = ApiClient.service()

    /**
     * What host() gathers for one host test: the login bearer, the room, and the RTC uid and token
     * the backend issued for that host.
     */
    private class Host(val bearer: String, val roomId: String, val uid: String, val token: String)

    @Before
    fun setUp() {
        BackendStandIn.start()
        LocalRtcServer.reset()
        AppConfig.rtcAppId = "test_app"
        // Audio and Bluetooth are granted here but camera is not, so the camera tests start from
        // an ungranted state and can answer the prompt themselves.
        shadowOf(app).grantPermissions(RECORD_AUDIO, BLUETOOTH_CONNECT)
    }

    /**
     * Runs main-looper tasks due within ms of fake time; the default 0 runs only what is already
     * due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls up to 100 times, idling the looper and then sleeping 50 ms. A condition gets about
     * five seconds of real time to hold before the test fails with the given label.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out: $what")
    }

    private fun start(roomId: String, uid: String, token: String, admin: String? = null): ActivityController<RoomActivity> {
        val intent = Intent(app, RoomActivity::class.java).putExtra("extra_room_id", roomId)
            .putExtra("extra_uid", uid).putExtra("extra_nickname", "n$uid").putExtra("extra_token", token)
        // The admin token extra is added only when a bearer is passed, which is what makes the
        // activity a host's.
        if (admin != null) intent.putExtra("extra_admin_token", admin)
        // setup() takes the activity through create, start and resume; idle() then drains the work
        // those steps posted.
        return Robolectric.buildActivity(RoomActivity::class.java, intent).setup().also { idle() }
    }

    private fun guest(roomId: String = "123456") = start(roomId, "g1", "rtc-guest").get()

    /** host4's fresh room (an older one is closed first) and its host token. */
    private fun host(): Host = runBlocking {
        val bearer = BackendStandIn.login("host4")
        val roomId = BackendStandIn.freshRoom(bearer, "controls")
        // Passing the bearer selects the host's overload, so the backend returns the host's own
        // uid and token for this room.
        val token = api.fetchRoomToken(bearer, TokenRequest(roomId, "主持人")).data!!
        Host(bearer, roomId, token.uid, token.token)
    }

    /**
     * The bearer can be swapped for one the backend rejects, as failedLockReenablesTheButton does.
     */
    private fun hostActivity(h: Host, bearer: String = h.bearer) = start(h.roomId, h.uid, h.token, bearer).get()

    private fun confirm() {
        // Clicks confirm on the most recently shown dialog, then idles so the confirmed action
        // runs.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm)!!.performClick()
        idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * The resource id the ImageView's drawable was created from, so icons are compared by id.
     */
    private fun icon(view: android.widget.ImageView) = shadowOf(view.drawable).createdFromResId

    private fun cameraOn(a: RoomActivity) {
        // Granting camera before the click means no permission request is raised.
        shadowOf(app).grantPermissions(CAMERA)
        a.binding.btnCamera.performClick()
        idle()
    }

    @Test
    fun micOffAndOn() {
        val a = guest()
        // Icon, label and published audio change at once on the click. The grid and the user list
        // reflect it later, hence the waitFor on each.
        a.binding.btnMic.performClick()
        assertEquals(R.drawable.ic_mic_off, icon(a.binding.btnMic))
        assertEquals(a.getString(R.string.mic_off), a.binding.tvMicLabel.text.toString())
        assertFalse(ChatRoomHolder.room!!.isAudioPublished)
        waitFor("grid mic off") { !a.videoGridAdapter.currentList.single().isAudioOn }
        a.binding.btnMic.performClick()
        assertEquals(R.drawable.ic_mic_on, icon(a.binding.btnMic))
        assertEquals(a.getString(R.string.mic_on), a.binding.tvMicLabel.text.toString())
        assertTrue(ChatRoomHolder.room!!.isAudioPublished)
        waitFor("list mic on") { a.userListAdapter.currentList.single().isAudioOn }
    }

    private fun answerCameraRequest(a: RoomActivity, grant: Boolean) {
        // Reads the activity's last permission request and feeds the answer back through
        // onRequestPermissionsResult. Granting also updates the shadow so later permission checks
        // pass.
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(CAMERA)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
    }

    @Test
    fun cameraOnOnceThePermissionIsGranted() {
        val a = guest()
        // Camera is not granted yet, so this click only requests the permission.
        a.binding.btnCamera.performClick()
        answerCameraRequest(a, grant = true)
        assertTrue(a.cameraOn)
        assertTrue(ChatRoomHolder.room!!.isVideoPublished)
        assertEquals(a.getString(R.string.cam_on), a.binding.tvCameraLabel.text.toString())
        waitFor("grid camera on") { a.videoGridAdapter.currentList.single().isVideoOn }
    }

    @Test
    fun cameraPermissionRefusedLeavesItOff() {
        val a = guest()
        a.binding.btnCamera.performClick()
        // A refusal keeps the camera off, shows the permission toast and leaves the activity
        // running.
        answerCameraRequest(a, grant = false)
        assertFalse(a.cameraOn)
        assertEquals(a.getString(R.string.permission_camera_required), toast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun switchCameraOnlyWhileOn() {
        val a = guest()
        // With the camera off, switching is refused with a toast and the engine stays on the front
        // camera.
        a.binding.btnSwitchCamera.performClick()
        assertEquals(a.getString(R.string.tip_camera_off), toast())
        assertEquals(CameraId.CAMERA_ID_FRONT, ChatRoomHolder.engine!!.cameraId)
        cameraOn(a)
        a.binding.btnSwitchCamera.performClick()
        assertEquals(CameraId.CAMERA_ID_BACK, ChatRoomHolder.engine!!.cameraId)
    }

    private fun answerCapture(a: RoomActivity, code: Int, data: Intent?) {
        // Takes the activity the screen-share click started for a result and returns the given
        // code and data to it.
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, code, data)
        idle()
    }

    @Test
    fun screenShareAndStopRestoresCamera() {
        val a = guest()
        cameraOn(a)
        // Starting a share turns the camera off before consent is answered. Stopping the share
        // after the confirm dialog turns the camera back on and republishes video.
        a.binding.btnScreenShare.performClick()
        assertFalse(a.cameraOn)
        // With projection data in the result, sharing starts and the screen stream is published.
        answerCapture(a, Activity.RESULT_OK, Intent().putExtra("projection", 1))
        assertTrue(a.screenSharing)
        assertTrue(ChatRoomHolder.room!!.isScreenPublished)
        assertEquals(a.getString(R.string.status_sharing), a.binding.tvScreenShareLabel.text.toString())
        a.binding.btnScreenShare.performClick()
        confirm()
        assertFalse(a.screenSharing)
        assertFalse(ChatRoomHolder.room!!.isScreenPublished)
        assertTrue(a.cameraOn)
        assertTrue(ChatRoomHolder.room!!.isVideoPublished)
    }

    @Test
    fun screenShareRefusedOrFailed() {
        val a = guest()
        a.binding.btnScreenShare.performClick()
        // A cancelled consent leaves sharing off.
        answerCapture(a, Activity.RESULT_CANCELED, null)
        assertFalse(a.screenSharing)
        // consent without projection data: the engine reports the failure, sharing stops
        a.binding.btnScreenShare.performClick()
        answerCapture(a, Activity.RESULT_OK, Intent())
        assertEquals(a.getString(R.string.screen_share_failed), toast())
        assertFalse(a.screenSharing)
        assertFalse(ChatRoomHolder.room!!.isScreenPublished)
    }

    @Test
    fun userListOpensAndCloses() {
        val a = guest()
        val panel = a.binding.cvUserListPanel
        a.binding.btnUsers.performClick()
        // 300 ms of fake time lets delayed work posted by the open run before visibility is
        // checked; the close uses the same wait.
        idle(300)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.VISIBLE, a.binding.vTouchOverlay.visibility)
        a.binding.vTouchOverlay.performClick()
        idle(300)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.GONE, a.binding.vTouchOverlay.visibility)
    }

    /** A second user in this process: its own engine joins the room. */
    private fun joinOther(roomId: String, uid: String) {
        // A second engine in the same process joins the room through LocalRtcServer, so the
        // activity sees a remote user arrive.
        RTCVideo.createRTCVideo(app, "other", null).createRTCRoom(roomId)
            .joinRoom("rtc-other", UserInfo(uid, ""), true, null)
        idle()
    }

    private fun kickFromList(a: RoomActivity, uid: String) {
        a.binding.btnUsers.performClick()
        idle(300)
        val root = a.window.decorView
        // RecyclerView rows exist only after a layout pass, so the decor view is measured and laid
        // out at 1080x1920 here. Without it, findViewHolderForAdapterPosition finds no row.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        waitFor("list row") { a.userListAdapter.currentList.any { it.uid == uid } }
        val position = a.userListAdapter.currentList.indexOfFirst { it.uid == uid }
        val row = a.binding.rvUserList.findViewHolderForAdapterPosition(position)!!.itemView
        val kick = row.findViewById<View>(R.id.btn_kick)!!
        // The row's kick button must be visible before it is clicked; confirm() then answers the
        // confirmation dialog.
        assertEquals(View.VISIBLE, kick.visibility)
        kick.performClick()
        confirm()
    }

    @Test
    fun hostKicksUser() {
        val h = host()
        val a = hostActivity(h)
        // The other user's uid comes from the backend, so the backend knows it when the kick
        // arrives.
        val other = runBlocking { api.fetchRoomToken(TokenRequest(h.roomId, "小李")).data!! }
        joinOther(h.roomId, other.uid)
        kickFromList(a, other.uid)
        // The kick has reached the backend once a token request under the same nickname returns
        // 1008.
        waitFor("backend kick") {
            runBlocking { api.fetchRoomToken(TokenRequest(h.roomId, "小李")).code } == 1008
        }
        // Both adapters must shrink back to the host alone, and LocalRtcServer must list only the
        // host in the room.
        waitFor("kicked user leaves grid and list") {
            a.videoGridAdapter.currentList.size == 1 && a.userListAdapter.currentList.size == 1
        }
        assertEquals(listOf(h.uid), LocalRtcServer.users(h.roomId))
    }

    @Test
    fun failedKickShowsTheMessage() {
        val h = host()
        val a = hostActivity(h)
        joinOther(h.roomId, "ghost") // never known to the backend
        kickFromList(a, "ghost")
        // The backend's refusal message is what the toast must show.
        waitFor("kick refusal toast") { toast() == "用户不在房间" }
    }

    @Test
    fun hostLocksAndUnlocks() {
        val h = host()
        val a = hostActivity(h)
        val button = a.binding.btnLockRoom
        assertEquals("锁定房间", button.text.toString())
        button.performClick()
        // The button is disabled while the lock call is in flight and re-enabled on the answer,
        // which is what waitFor polls.
        assertFalse(button.isEnabled)
        waitFor("lock answer") { button.isEnabled }
        assertEquals("解锁房间", button.text.toString())
        assertEquals(View.VISIBLE, a.binding.ivLockIcon.visibility)
        assertEquals("房间已锁定，新用户暂无法加入", toast())
        button.performClick()
        waitFor("unlock answer") { button.isEnabled }
        assertEquals("锁定房间", button.text.toString())
        assertEquals(View.GONE, a.binding.ivLockIcon.visibility)
        assertEquals("房间已解锁", toast())
    }

    @Test
    fun failedLockReenablesTheButton() {
        // Opening the host's room with a bearer the backend does not accept makes the lock fail.
        // The generic network error toast follows, and the label stays on lock.
        val a = hostActivity(host(), bearer = "Bearer expired")
        a.binding.btnLockRoom.performClick()
        waitFor("lock failure") { a.binding.btnLockRoom.isEnabled }
        assertEquals(a.getString(R.string.error_network), toast())
        assertEquals("锁定房间", a.binding.btnLockRoom.text.toString())
    }

    @Test
    fun roomIdGoesToTheClipboard() {
        val a = guest("654321")
        // Tapping the room id copies it as the clipboard's first item and shows a toast.
        a.binding.tvRoomId.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("654321", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(a.getString(R.string.room_id_copied), toast())
    }

    @Test
    fun hostLeavingDeletesTheRoom() {
        val h = host()
        val controller = start(h.roomId, h.uid, h.token, h.bearer)
        // The host hangs up and confirms, the activity finishes, and the controller is driven to
        // destroy. The room must then be gone on the backend, shown by a lock attempt answering
        // 1004.
        controller.get().binding.btnHangup.performClick()
        confirm()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        waitFor("room deleted") {
            runBlocking { api.lockRoom(h.bearer, RoomLockRequest(h.roomId, true)).code } == 1004
        }
    }
}
