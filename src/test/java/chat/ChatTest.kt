/*
 * Drives the room screen's chat sheet under Robolectric. Each test builds a RoomActivity from an
 * Intent that carries room, token and user extras. A Peer joins the same RTC room in-process, so
 * messages travel both ways as RTC room messages. BackendStandIn, started before every test, takes
 * uploads, and stopping it makes them fail. Work on other threads is observed through waitUntil,
 * which idles the main looper between checks so posted UI updates land. The tests read the
 * activity's chatBuffer and the dialog's messages and pendingMessages directly.
 */
package chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import com.x0wp0xk.yt7esb4.R
import java.time.Duration
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.chat.ChatDialog
import app.chat.ImageRequestBody
import http.MultipartUtils
import app.chat.ProgressCallback
import com.dalralia.client.ui.RoomActivity
import com.dorvorix.qotfxj1.model.ChatMessage
import com.dorvorix.qotfxj1.model.ChatMessage.MessageStatus
import com.dorvorix.qotfxj1.model.ChatMessage.MessageType
import com.dorvorix.qotfxj1.model.HostLoginRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import com.dorvorix.qotfxj1.model.TokenRequest
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.RTCVideo
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.ChannelProfile
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import telrenix.ApiClient
import testing.BackendStandIn
import util.CrashUtils
import java.io.File
import java.net.URL

/** The chat sheet from the room screen's chat button, against the RTC and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * The Robolectric application, used for intents, the cache and files directories, and
     * permission grants.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The URL returned by BackendStandIn.start(). Upload URLs are expected to begin with it once a
     * trailing slash is trimmed.
     */
    private lateinit var base: String

    /** A second in-process user in the same stand-in room. */
    private class Peer(roomId: String, uid: String) : IRTCRoomEventHandler() {
        /**
         * Raw JSON strings of the room messages this peer hears, minus user_info ones, so tests
         * can use single() or isNotEmpty() on chat traffic alone.
         */
        val received = mutableListOf<String>()
        /**
         * Uses the same app id that setUp stores in AppConfig.rtcAppId. The !! fails the test at
         * once if no engine comes back.
         */
        val room: RTCRoom = RTCVideo.createRTCVideo(RuntimeEnvironment.getApplication(), "test_app", null)!!
            .createRTCRoom(roomId)

        init {
            // The handler is registered before joinRoom, so messages sent right after the join
            // still reach onRoomMessageReceived.
            room.setRTCRoomEventHandler(this)
            // The token follows the tok-<uid> form that enterRoom also uses by default.
            room.joinRoom("tok-$uid", UserInfo(uid, ""), true,
                RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_MEETING_ROOM, "", false, false, false, false))
        }

        override fun onRoomMessageReceived(uid: String, message: String) {
            // Every message is parsed as JSON, and only its type field decides whether it is
            // recorded.
            if (JSONObject(message).optString("type") != "user_info") received += message
        }

        /**
         * Sends a JSON room message with from_user_id fixed to peer. Tests pass explicit ts values
         * to get stable, distinct timestamps, for example 1 to 101 in the unread test.
         */
        fun send(type: String, content: String, ts: Long = System.currentTimeMillis()) {
            room.sendRoomMessage(JSONObject().put("type", type).put("from_user_id", "peer")
                .put("content", content).put("timestamp", ts).toString())
        }
    }

    @Before
    fun setUp() {
        // A null stream stops log echoing to stdout. ShadowLog still keeps the entries, and
        // receivedImageLoadsThroughCoil reads them.
        ShadowLog.stream = null
        // Started before every test. Two tests stop it to force upload failures and then start it
        // again.
        base = BackendStandIn.start()
        AppConfig.rtcAppId = "test_app"
        // Granted up front so the room screen's permission checks pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * Polls cond for up to 15 s. Each miss drains the main looper so results posted from
     * background threads are applied, then sleeps 10 ms to let those threads progress. On timeout
     * it fails with the given label.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Builds, starts and resumes a RoomActivity with the extras it reads. The admin token is added
     * only for a host. The looper is idled afterwards so startup work posted to the main thread
     * has run before the test goes on.
     */
    private fun enterRoom(roomId: String, uid: String = "me", token: String = "tok-me", adminToken: String? = null): RoomActivity {
        val intent = Intent(app, RoomActivity::class.java)
            .putExtra("extra_room_id", roomId).putExtra("extra_token", token)
            .putExtra("extra_uid", uid).putExtra("extra_nickname", "我")
        if (adminToken != null) intent.putExtra("extra_admin_token", adminToken)
        val activity = Robolectric.buildActivity(RoomActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The chat button is expected to create activity.chatDialog. The !! fails the test if it does
     * not.
     */
    private fun openChat(activity: RoomActivity): ChatDialog {
        activity.binding.btnChat.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.chatDialog!!
    }

    /**
     * Writes a solid-colour JPEG at quality 90 into the cache directory. The retry test relies on
     * the width, for example 1280x960 against 2000x1500.
     */
    private fun jpeg(name: String, width: Int, height: Int): File {
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFF3366CC.toInt())
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Picks the image through the launcher the sheet registered with the room screen. */
    private fun pickImage(activity: RoomActivity, dialog: ChatDialog, image: File) {
        // The image button must start an ACTION_CHOOSER for a result. The pick is then answered by
        // returning RESULT_OK with a file Uri.
        dialog.binding!!.btnSendImage.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    }

    /**
     * last() throws if the sheet holds no image message of its own yet.
     */
    private fun lastOwnImage(dialog: ChatDialog) = dialog.messages.last { it.isMe && it.type == MessageType.IMAGE }

    private fun download(url: String) = URL(url).openStream().use { it.readBytes() }

    @Test
    fun sendTextReachesRoomAndEmptyTextIsNotSent() {
        val activity = enterRoom("310001")
        val peer = Peer("310001", "peer")
        val dialog = openChat(activity)
        val input = dialog.binding!!.inputEditText
        // Whitespace only: the send must add nothing to the sheet.
        input.setText("   ")
        dialog.binding!!.btnSendMessage.performClick()
        assertTrue(dialog.messages.isEmpty())

        // The surrounding spaces are expected to be trimmed in what the peer, the sheet and the
        // buffer get, and the input must be emptied afterwards.
        input.setText(" 你好 ")
        dialog.binding!!.btnSendMessage.performClick()
        // Waits for both the peer and the activity buffer, because sending completes on another
        // thread.
        waitUntil("peer gets text") { peer.received.isNotEmpty() && activity.chatBuffer.isNotEmpty() }
        assertEquals("你好", JSONObject(peer.received.single()).getString("content"))
        assertEquals("你好", dialog.messages.single().content)
        assertEquals("你好", activity.chatBuffer.single().content)
        assertEquals("", input.text.toString())
    }

    @Test
    fun receivedTextCountsUnreadUntilSheetOpens() {
        val activity = enterRoom("310002")
        val peer = Peer("310002", "peer")
        // One message alone shows a badge of 1.
        peer.send("text", "第1条", 1)
        waitUntil("first message") { activity.chatBuffer.size == 1 }
        assertEquals("1", activity.binding.unreadBadge.text.toString())
        assertEquals(View.VISIBLE, activity.binding.unreadBadge.visibility)
        // Messages 2 to 100 make 100 in all. The badge text caps at 99+.
        for (i in 2..100) peer.send("text", "第${i}条", i.toLong())
        waitUntil("100 messages") { activity.chatBuffer.size == 100 }
        assertEquals("99+", activity.binding.unreadBadge.text.toString())

        // Opening the sheet loads the whole buffer and hides the badge. A message arriving while
        // the sheet is open goes straight into it without bringing the badge back.
        val dialog = openChat(activity)
        assertEquals(100, dialog.messages.size)
        assertEquals(View.GONE, activity.binding.unreadBadge.visibility)
        peer.send("text", "打开时", 101)
        waitUntil("shown in the open sheet") { dialog.messages.size == 101 }
        assertEquals(View.GONE, activity.binding.unreadBadge.visibility)
    }

    @Test
    fun sendImageUploadsWithProgressAndSendsUrl() {
        val activity = enterRoom("310003")
        val peer = Peer("310003", "peer")
        val dialog = openChat(activity)
        val image = jpeg("pick.jpg", 64, 48)
        pickImage(activity, dialog, image)
        // This timestamp keys the message in pendingMessages and names its pending file
        // chat_pending/<ts>.jpg.
        val ts = lastOwnImage(dialog).timestamp
        val progress = mutableSetOf<Int>()
        val end = System.currentTimeMillis() + 15_000
        while (lastOwnImage(dialog).status != MessageStatus.SUCCESS) {
            check(System.currentTimeMillis() < end) { "timed out: image sent" }
            // Runs one main-looper task at a time rather than idling everything, so intermediate
            // progress values can be sampled between tasks. When nothing is queued, it sleeps
            // briefly.
            if (!shadowOf(Looper.getMainLooper()).isIdle) shadowOf(Looper.getMainLooper()).runOneTask() else Thread.sleep(5)
            dialog.pendingMessages[ts]?.let { progress += it }
        }
        val sent = lastOwnImage(dialog)
        assertTrue(sent.localUri!!.endsWith("chat_pending/$ts.jpg"))
        assertTrue(sent.content, sent.content.startsWith(base.trimEnd('/') + "/uploads/"))
        // Progress must reach 99 and never leave 0..99, so 100 is never stored, which
        // progressIsCappedAt99 checks on its own.
        assertTrue(progress.toString(), 99 in progress && progress.all { it in 0..99 })
        waitUntil("peer gets url") { peer.received.isNotEmpty() }
        val json = JSONObject(peer.received.single())
        assertEquals("image", json.getString("type"))
        assertEquals(sent.content, json.getString("content"))
        assertTrue(download(sent.content).isNotEmpty())
        // After a successful send, the pending copy under filesDir must be gone.
        assertFalse(File(app.filesDir, "chat_pending/$ts.jpg").exists())
    }

    @Test
    fun failedUploadIsRetriedFromItsRow() {
        val activity = enterRoom("310004")
        val dialog = openChat(activity)
        // With the backend stopped, the upload fails. The failed message keeps its local file,
        // which the retry below reuses.
        BackendStandIn.stop()
        pickImage(activity, dialog, jpeg("fail.jpg", 64, 48))
        waitUntil("upload failed") { lastOwnImage(dialog).status == MessageStatus.FAILED }
        assertTrue(ShadowToast.getTextOfLatestToast().toString().isNotEmpty())
        val failed = lastOwnImage(dialog)
        assertTrue(File(Uri.parse(failed.localUri).path!!).exists())

        // Restarts the backend before the retry, so the second upload can succeed.
        BackendStandIn.start()
        val rv = dialog.binding!!.recyclerView
        // findViewHolderForAdapterPosition returns null until the row has been laid out, so the
        // test waits for it.
        waitUntil("row bound") { rv.findViewHolderForAdapterPosition(dialog.messages.indexOf(failed)) != null }
        rv.findViewHolderForAdapterPosition(dialog.messages.indexOf(failed))!!.itemView
            .findViewById<View>(R.id.fl_image_container)!!.performClick()
        waitUntil("retry sent") { lastOwnImage(dialog).status == MessageStatus.SUCCESS }
        assertTrue(lastOwnImage(dialog).content.contains("/uploads/"))
    }

    @Test
    fun receivedImageLoadsThroughCoil() {
        val activity = enterRoom("310005")
        // Uploads straight through ApiClient to obtain a real URL. The progress callback ignores
        // its arguments.
        val url = runBlocking {
            ApiClient.uploadService.upload(MultipartUtils.createPart("x.jpg",
                ImageRequestBody(jpeg("remote.jpg", 64, 48), null) { _, _ -> }))
        }.data!!.url!!
        val dialog = openChat(activity)
        Peer("310005", "peer").send("image", url, 7)
        // Frames for Coil's crossfade: its listener hears of the load when the crossfade ends.
        val canvas = Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888))
        // Each pass advances the looper clock by 50 ms and draws the row's drawable, which lets
        // the crossfade finish. Success is read from the ChatMessageAdapter log line for ts=7.
        waitUntil("image loaded") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            dialog.binding!!.recyclerView.getChildAt(0)?.findViewById<ImageView>(R.id.iv_image)?.drawable?.draw(canvas)
            ShadowLog.getLogsForTag("ChatMessageAdapter").any { it.msg.startsWith("image loaded: ts=7 url=http") }
        }
        assertEquals(url, dialog.messages.single().content)
    }

    @Test
    fun hostClearsChatAndMembersEmptyTheirBuffers() {
        val api = ApiClient.service()
        // The host is set up through the API: log in, create a room, fetch an RTC token, then
        // enter with the bearer so the clear button is visible.
        val bearer = "Bearer " + runBlocking { api.hostLogin(HostLoginRequest("admin")) }.data!!.token
        val roomId = runBlocking { api.createRoom(bearer, RoomCreateRequest("chat")) }.data!!.roomId
        val rtc = runBlocking { api.fetchRoomToken(bearer, TokenRequest(roomId, "主持人")) }.data!!
        val host = enterRoom(roomId, rtc.uid, rtc.token, bearer)
        val peer = Peer(roomId, "peer")
        peer.send("text", "hi", 1)
        waitUntil("message") { host.chatBuffer.size == 1 }
        val dialog = openChat(host)
        assertEquals(View.VISIBLE, dialog.binding!!.btnClearChat.visibility)
        dialog.binding!!.btnClearChat.performClick()
        // The clear button first shows a confirmation AlertDialog, and its positive button carries
        // out the clear.
        val confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The clear must reach the peer as a chat_clear room message and also empty both the
        // buffer and the sheet.
        waitUntil("cleared") {
            peer.received.any { JSONObject(it).optString("type") == "chat_clear" } &&
                host.chatBuffer.isEmpty() && dialog.messages.isEmpty()
        }

        // A member's screen empties its buffer and its open sheet on the room message.
        peer.send("text", "again", 2)
        waitUntil("message again") { dialog.messages.size == 1 }
        // A chat_clear from another user empties the buffer and the open sheet, and shows the
        // chat_cleared_by_host toast.
        peer.send("chat_clear", "")
        waitUntil("member cleared") { host.chatBuffer.isEmpty() && dialog.messages.isEmpty() }
        assertEquals(app.getString(R.string.chat_cleared_by_host), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun progressIsCappedAt99() {
        val dialog = openChat(enterRoom("310007"))
        // Timestamp 5 reports 100, and the stored value must be 99.
        ProgressCallback(dialog, 5L).invoke(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(99, dialog.pendingMessages[5L])
    }

    @Test
    fun sendAfterClearIsDroppedAndItsFileRemoved() {
        val activity = enterRoom("310008")
        val dialog = openChat(activity)
        val file = jpeg("dropped.jpg", 10, 10)
        // chatClearTimestamp is read before the clear. Passing that older value to sendMessage
        // acts like a send begun before the clear.
        val before = dialog.chatClearTimestamp!!.invoke()
        Peer("310008", "peer").send("chat_clear", "")
        waitUntil("clear seen") { dialog.chatClearTimestamp!!.invoke() != before }
        val msg = ChatMessage("me", "", MessageType.IMAGE, 9L, true, Uri.fromFile(file).toString(), MessageStatus.UPLOADING)
        // Such a send must delete its file and leave timestamp 9 out of pendingTimestamps.
        ChatDialog.sendMessage(dialog, msg, file, false, before)
        assertFalse(file.exists())
        assertFalse(ChatDialog.pendingTimestamps.contains(9L))
    }

    @Test
    fun sendByDialogKeepsTheUrlOrOnFailureTheFile() {
        val activity = enterRoom("310011")
        val dialog = openChat(activity)
        // Adds an uploading image message to the sheet, then sends it through the companion
        // sendMessage with its defaults.
        fun send(ts: Long): File {
            val file = jpeg("direct$ts.jpg", 10, 10)
            val msg = ChatMessage("me", "", MessageType.IMAGE, ts, true, Uri.fromFile(file).toString(), MessageStatus.UPLOADING)
            dialog.messages += msg
            ChatDialog.sendMessage(dialog, msg, file)
            return file
        }
        fun message(ts: Long) = dialog.messages.first { it.timestamp == ts }
        send(21L)
        // remoteUrl is set once the upload succeeds.
        waitUntil("url kept") { message(21L).remoteUrl != null }
        assertTrue(message(21L).remoteUrl!!.startsWith(base.trimEnd('/') + "/uploads/"))

        // a failure shows its toast while the sheet is open, none once it is closed; the file stays for a retry
        BackendStandIn.stop()
        val file = send(22L)
        // The failed message's content is replaced with a failure text, while localUri and the
        // file stay for a retry.
        waitUntil("upload failed") { message(22L).content.startsWith("图片发送失败") }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片上传失败"))
        assertEquals(Uri.fromFile(file).toString(), message(22L).localUri)
        assertEquals(MessageStatus.FAILED, message(22L).status)
        assertTrue(file.exists())
        // Closes the sheet, so the next failure happens with it closed.
        dialog.binding!!.btnCloseChat.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        send(23L)
        waitUntil("upload failed, sheet closed") { message(23L).status == MessageStatus.FAILED }
        BackendStandIn.start()
        // Failing while the sheet is closed must leave no crash record.
        assertTrue("no crash recorded", CrashUtils.getCrashRoot(app).listFiles().isNullOrEmpty())
    }

    @Test
    fun retryRecompressesOnlyAbove1280() {
        val dialog = openChat(enterRoom("310009"))
        // A 1280-wide image must upload byte for byte unchanged. A 2000-wide one must be
        // recompressed, which shows as a different size.
        for ((size, changed) in listOf(1280 to false, 2000 to true)) {
            val file = jpeg("big$size.jpg", size, size * 3 / 4)
            val original = file.readBytes()
            // Using the size as the timestamp keeps the two messages apart.
            val msg = ChatMessage("me", "", MessageType.IMAGE, size.toLong(), true, Uri.fromFile(file).toString(), MessageStatus.FAILED)
            dialog.messages += msg
            dialog.sendMessage(msg, file, isRetry = true)
            waitUntil("uploaded $size") { dialog.messages.first { it.timestamp == size.toLong() }.status == MessageStatus.SUCCESS }
            val uploaded = download(dialog.messages.first { it.timestamp == size.toLong() }.content)
            if (changed) assertNotEquals(original.size, uploaded.size) else assertTrue(original.contentEquals(uploaded))
        }
    }

    @Test
    fun bufferKeeps500AndRemovesTheOldestFile() {
        val activity = enterRoom("310010")
        val oldest = jpeg("oldest.jpg", 10, 10)
        // Appends 501 messages, 0 to 500. The buffer keeps 500, drops timestamp 0 and deletes that
        // message's local file.
        for (i in 0..500) {
            val local = if (i == 0) Uri.fromFile(oldest).toString() else null
            RoomActivity.appendChat(activity, ChatMessage("me", "m$i", MessageType.IMAGE, i.toLong(), true, local, MessageStatus.FAILED))
        }
        assertEquals(500, activity.chatBuffer.size)
        assertEquals(1L, activity.chatBuffer.first().timestamp)
        assertFalse(oldest.exists())
    }
}
