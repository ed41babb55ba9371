/*
 * Drives RoomActivity under Robolectric against the in-process RTC classes, where LocalRtcServer
 * keeps every room joined in this JVM and posts its events to the main looper, and, in two tests,
 * against the backend process that BackendStandIn runs. setUp clears the engine holder and the
 * room map and grants both permissions, so each test starts from an empty room with a valid app
 * id. Tests open the activity through guest() and open(), add other members with peer(), then run
 * the main looper with idle, idleFor or waitFor before checking adapters, toasts and the finishing
 * state.
 */
package room

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.dalralia.client.ui.RoomActivity
import com.dalralia.resources.R
import com.ss.bytertc.engine.LocalRtcServer
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler
import com.ss.bytertc.engine.type.ChannelProfile
import com.voicecall.app.rtc.RTCCallService
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rtc.ChatRoomHolder
import java.time.Duration
import com.dorvorix.qotfxj1.model.KickUserRequest
import com.dorvorix.qotfxj1.model.TokenRequest
import kotlinx.coroutines.runBlocking
import telrenix.ApiClient
import testing.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class RoomActivityTest {
    /**
     * A getter rather than a stored value, so each test reads the application Robolectric created
     * for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Stream keys below are built as "$roomId:uid", the same form RTCRoom.streamId gives, e.g.
     * "123456:u2".
     */
    private val roomId = "123456"

    @Before
    fun setUp() {
        ChatRoomHolder.destroyEngine()
        // LocalRtcServer keeps its rooms in a static map, so without reset the members of an
        // earlier test would still appear in users(roomId).
        LocalRtcServer.reset()
        // setupFailuresEndTheScreen overwrites this value, so it is restored before every test.
        AppConfig.rtcAppId = "test_app"
        // With both permissions granted, open() goes straight to joining; the permission tests
        // deny one of them afterwards to take the other path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * An empty token is passed by setupFailuresEndTheScreen: RTCRoom.joinRoom then posts
     * INVALID_TOKEN instead of joining.
     */
    private fun guest(uid: String = "u1", token: String = "tok", room: String = roomId) = Intent(app, RoomActivity::class.java)
        .putExtra("extra_token", token).putExtra("extra_room_id", room)
        .putExtra("extra_uid", uid).putExtra("extra_nickname", "Alice")

    /**
     * setup() runs the activity up to resumed; the idle then delivers the join callbacks
     * LocalRtcServer posted meanwhile.
     */
    private fun open(intent: Intent = guest()): RoomActivity =
        Robolectric.buildActivity(RoomActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Runs only the tasks due now; delayed ones such as the call timer or a delayed finish need
     * idleFor, which advances the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The grid and list diff on a background thread: waits until the activity shows what is asked. */
    private fun waitFor(check: () -> Boolean) {
        // Polls every 10 ms for at most five seconds.
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Each round also runs the main looper, where the diff results and the posted RTC
            // events are applied.
            idle()
        }
        // A check still false at the deadline fails the test instead of returning quietly.
        assertTrue(check())
    }

    /** A second user in the same process, on the stand-in SDK directly. */
    private fun peer(uid: String): Pair<RTCVideo, RTCRoom> {
        // The empty handler ignores this engine's own events; a null engine fails here through !!.
        val engine = RTCVideo.createRTCVideo(app, "test_app", object : IRTCVideoEventHandler() {})!!
        val room = engine.createRTCRoom(roomId)
        // With a non-empty token, the join is registered in LocalRtcServer, which posts
        // onUserJoined to both sides; idle delivers them.
        room.joinRoom("tok", UserInfo(uid, ""), true,
            RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_MEETING_ROOM, null, true, true, true, true))
        idle()
        return engine to room
    }

    /**
     * In join order for these tests, so the local user u1 comes first and a peer second.
     */
    private fun uids(activity: RoomActivity) = activity.videoGridAdapter.currentList.map { it.uid }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun guestJoinsTheRoom() {
        val controller = Robolectric.buildActivity(RoomActivity::class.java, guest()).setup()
        idle()
        val activity = controller.get()
        // u1 is the only member of the room in LocalRtcServer.
        assertEquals(listOf("u1"), LocalRtcServer.users(roomId))
        assertEquals(listOf("u1"), uids(activity))
        assertEquals(listOf("u1"), activity.userListAdapter.currentList.map { it.uid })
        assertTrue(ChatRoomHolder.room!!.isAudioPublished)
        // Robolectric only records the start; the service is built and started by hand on the next
        // line to check its notification.
        val started = shadowOf(app).nextStartedService
        assertEquals(RTCCallService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(RTCCallService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // Two seconds of looper time show as 00:02 on the call timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("00:02", activity.binding.tvDuration.text.toString())
        controller.destroy()
        // Destroying the activity stops the service and leaves the room, which empties the member
        // list.
        assertEquals(RTCCallService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(LocalRtcServer.users(roomId).isEmpty())
    }

    @Test
    fun remoteUserJoinsNamesShowsVideoAndLeaves() {
        val activity = open()
        val (engine, room) = peer("u2")
        waitFor { uids(activity) == listOf("u1", "u2") }
        // sendMessage delivers this text to every other member, here the activity, which takes the
        // nickname from it.
        room.sendRoomMessage("""{"type":"user_info","userId":"u2","nickname":"Bob"}""")
        waitFor { activity.userListAdapter.currentList[1].nickname == "Bob" }
        engine.startVideoCapture()
        // The activity receives the first frame only if its room auto-subscribes to video or has
        // subscribed to u2, as RTCRoom.receives decides.
        room.publishStreamVideo(true)
        waitFor { activity.videoGridAdapter.currentList[1].isVideoOn }
        // The size is the one firstFrame reports from the publisher's engine.
        assertEquals(640 to 480, activity.videoSizes["$roomId:u2"])
        val canvas = ChatRoomHolder.engine!!.getRemoteCanvas("$roomId:u2")!!
        assertTrue(canvas.renderView.parent === activity.videoGridAdapter.findVideoCell("u2"))
        room.leaveRoom()
        // leaveRoom makes LocalRtcServer post onUserLeave to the remaining member.
        waitFor { uids(activity) == listOf("u1") && activity.userListAdapter.currentList.size == 1 }
        assertNull(activity.videoSizes["$roomId:u2"])
    }

    @Test
    fun tappedCellGoesFullScreenUntilThatUserLeaves() {
        val activity = open()
        val (engine, room) = peer("u2")
        engine.startVideoCapture()
        room.publishStreamVideo(true)
        waitFor {
            // Also waits for the render view inside u2's cell, so the click lands on a cell that
            // shows video.
            activity.videoGridAdapter.currentList.getOrNull(1)?.isVideoOn == true &&
                activity.videoGridAdapter.findVideoCell("u2")?.childCount == 1
        }
        (activity.videoGridAdapter.findVideoCell("u2")!!.parent as View).performClick()
        idle()
        assertEquals("u2", activity.fullScreenUser!!.uid)
        // The full-screen page is item 0; item 1 is where the pager returns once u2 leaves.
        assertEquals(0, activity.binding.vpVideo.currentItem)
        assertEquals(View.GONE, activity.emptyView.visibility)
        val shown = ChatRoomHolder.engine!!.getRemoteCanvas("$roomId:u2")!!
        assertTrue(shown.renderView.parent === activity.fullScreenContainer)
        room.leaveRoom()
        // Leaving drops the full-screen user and brings the empty view back.
        waitFor { activity.fullScreenUser == null }
        assertNull(activity.fullScreenUser)
        assertEquals(1, activity.binding.vpVideo.currentItem)
        assertEquals(View.VISIBLE, activity.emptyView.visibility)
    }

    @Test
    fun roomEndedAndKickedThroughTheBackendEachEndTheScreen() {
        // One backend process serves the whole JVM and keeps its state, hence freshRoom to get a
        // room the host has not used.
        BackendStandIn.start()
        val api = ApiClient.service()
        val bearer = runBlocking { BackendStandIn.login("host3") }
        fun guestOfFreshRoom() = runBlocking {
            val id = BackendStandIn.freshRoom(bearer)
            // The host's uid is needed later as the kicker in KickUserRequest.
            val hostUid = api.fetchRoomToken(bearer, TokenRequest(id, "主持人")).data!!.uid
            Triple(id, hostUid, api.fetchRoomToken(TokenRequest(id, "Alice")).data!!)
        }
        val (deleted, _, first) = guestOfFreshRoom()
        val ended = open(guest(first.uid, first.token, deleted))
        // The backend passes the deletion on as "dismiss ROOM", which LocalRtcServer posts as
        // ROOM_DISMISSED to every member.
        assertEquals(0, runBlocking { api.deleteRoom(bearer, deleted) }.code)
        idle()
        assertEquals(app.getString(R.string.room_closed_by_host), toast())
        // The toast comes at once, but the activity finishes only after a delay of up to 1.5 s.
        assertFalse(ended.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(ended.isFinishing)

        val (room, hostUid, second) = guestOfFreshRoom()
        val kicked = open(guest(second.uid, second.token, room))
        assertEquals(0, runBlocking { api.kickUser(room, KickUserRequest(hostUid, second.uid)) }.code)
        // Runs both the posted KICKED_OUT event and the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(app.getString(R.string.kicked_by_host), toast())
        assertTrue(kicked.isFinishing)
    }

    @Test
    fun remoteMicOffAndOnShowsInTheGrid() {
        val activity = open()
        val (_, room) = peer("u2")
        waitFor { uids(activity) == listOf("u1", "u2") }
        // u2 starts with audio published from joinRoom's auto-publish, so this sends an unpublish
        // event; an unchanged value sends none.
        room.publishStreamAudio(false)
        waitFor { !activity.videoGridAdapter.currentList[1].isAudioOn }
        room.publishStreamAudio(true)
        waitFor { activity.videoGridAdapter.currentList[1].isAudioOn }
        // the change animation binds u2 to a new cell and recycles the old one: the new one stays found
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNotNull(activity.videoGridAdapter.findVideoCell("u2"))
    }

    @Test
    fun setupFailuresEndTheScreen() {
        // Each case opens a new activity, and the latest toast belongs to it.
        AppConfig.rtcAppId = " "
        assertTrue(open().isFinishing)
        assertEquals(app.getString(R.string.error_appid_missing), toast())

        AppConfig.rtcAppId = "bad id!"
        assertTrue(open().isFinishing)
        assertEquals(app.getString(R.string.error_init_failed), toast())

        AppConfig.rtcAppId = "test_app"
        // The failure arrives as the INVALID_TOKEN callback, since joinRoom still returns 0.
        assertTrue(open(guest(token = "")).isFinishing)
        assertEquals(app.getString(R.string.error_join_failed), toast())
    }

    @Test
    fun refusedAudioEndsTheScreen() {
        // Overrides the grant from setUp for this test.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = open()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0])
        // Robolectric does not answer the request itself, so the denial is delivered by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.permission_required_message), toast())
    }

    @Test
    fun bluetoothIsAskedOnceThenTheRoomOpens() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val activity = open()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions[0])
        // Nothing joins while the Bluetooth request is open.
        assertTrue(LocalRtcServer.users(roomId).isEmpty())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        // A denied Bluetooth permission still lets the room open.
        assertEquals(listOf("u1"), LocalRtcServer.users(roomId))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun expiringTokenIsRefreshedThroughTheBackend() {
        BackendStandIn.start()
        val (room, issued) = runBlocking {
            val id = BackendStandIn.freshRoom(BackendStandIn.login("host5"))
            id to ApiClient.service().fetchRoomToken(TokenRequest(id, "Alice")).data!!
        }
        open(guest(issued.uid, issued.token, room))
        // Only posts onTokenWillExpire to u1; the new token has to come from the activity asking
        // the backend.
        LocalRtcServer.expireToken(room, issued.uid)
        waitFor { ChatRoomHolder.room!!.token != issued.token }
        assertTrue(ChatRoomHolder.room!!.token.startsWith("rtc-"))
    }
}
