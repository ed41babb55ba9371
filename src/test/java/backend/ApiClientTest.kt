/*
 * Runs the real ApiService calls from ApiClient against BackendStandIn, which is started before
 * each test, and checks the codes and data returned for each room operation. Each test logs in as
 * its own host, host1 to host4, and takes a fresh room, so no test depends on another's room.
 * Upload is checked end to end: ImageRequestBody reports progress while the file is sent, then the
 * stored bytes are fetched back through UrlConfig.resolveUrl.
 */
package backend

import app.chat.ImageRequestBody
import com.dorvorix.qotfxj1.model.ChatClearRequest
import com.dorvorix.qotfxj1.model.KickUserRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import com.dorvorix.qotfxj1.model.RoomLockRequest
import com.dorvorix.qotfxj1.model.TokenRequest
import http.MultipartUtils
import kotlinx.coroutines.runBlocking
import media.MediaTypes
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import telrenix.ApiClient
import telrenix.UrlConfig
import testing.BackendStandIn
import testing.BackendStandIn.freshRoom
import testing.BackendStandIn.login
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Before
    fun startBackend() {
        BackendStandIn.start()
    }

    @Test
    fun guestGetsTokenForOpenRoomOnly() = runBlocking {
        val api = ApiClient.service()
        val roomId = freshRoom(login("host1"))
        val resp = api.fetchRoomToken(TokenRequest(roomId, "小明"))
        assertTrue(resp.isSuccess)
        assertTrue(resp.data!!.token.isNotBlank() && resp.data!!.uid.isNotBlank())
        // Room id 000000 is expected not to exist, so a guest token request for it gets 1004.
        assertEquals(1004, api.fetchRoomToken(TokenRequest("000000", "小明")).code)
    }

    @Test
    fun hostCreatesRoomThenGets1005WithTheSameRoom() = runBlocking {
        val api = ApiClient.service()
        val bearer = login("host2")
        val roomId = freshRoom(bearer)
        assertTrue(roomId.matches(Regex("\\d{6}")))
        // A second create with the same bearer makes no new room; it answers 1005 with the first
        // room's id.
        val again = api.createRoom(bearer, RoomCreateRequest("会议"))
        assertEquals(1005, again.code)
        assertEquals(roomId, again.data!!.roomId)
        val host = ApiClient.service().fetchRoomToken(bearer, TokenRequest(roomId, "主持人"))
        assertTrue(host.isSuccess())
    }

    @Test
    fun lockKickAndClearChangeTheRoom() = runBlocking {
        val api = ApiClient.service()
        val bearer = login("host3")
        val roomId = freshRoom(bearer)
        val hostUid = api.fetchRoomToken(bearer, TokenRequest(roomId, "主持人")).data!!.uid
        val guestUid = api.fetchRoomToken(TokenRequest(roomId, "小红")).data!!.uid

        // While the room is locked, a new nickname's token request gets 1007. After unlocking, the
        // later request under that nickname succeeds.
        val locked = api.lockRoom(bearer, RoomLockRequest(roomId, true))
        assertTrue(locked.data!!.locked)
        assertEquals(1007, api.fetchRoomToken(TokenRequest(roomId, "小刚")).code)
        api.lockRoom(bearer, RoomLockRequest(roomId, false))

        // After the kick, the kicked guest's nickname gets 1008 while a different nickname can
        // still join.
        assertEquals(0, api.kickUser(roomId, KickUserRequest(hostUid, guestUid)).code)
        assertEquals(1008, api.fetchRoomToken(TokenRequest(roomId, "小红")).code)
        assertTrue(api.fetchRoomToken(TokenRequest(roomId, "小刚")).isSuccess)

        // The host uid may clear chat; the guest's uid is refused with 1009 and a non-blank
        // message.
        assertEquals(0, api.clearChat(roomId, ChatClearRequest(hostUid)).code)
        val byGuest = api.clearChat(roomId, ChatClearRequest(guestUid))
        assertEquals(1009, byGuest.code)
        assertTrue(byGuest.message.isNotBlank())
    }

    @Test
    fun deletedRoomRefusesTokens() = runBlocking {
        val bearer = login("host4")
        val roomId = freshRoom(bearer)
        // Goes through ApiClient.deleteRoom, which reorders its arguments into ApiService's
        // header-first deleteRoom.
        ApiClient.deleteRoom(roomId, bearer)
        assertEquals(1004, ApiClient.service().fetchRoomToken(TokenRequest(roomId, "小明")).code)
    }

    @Test
    fun badBearerIsHttp401() = runBlocking {
        // A refused bearer is thrown as HttpException with code 401 rather than returned as an
        // envelope; reaching the next line means nothing was thrown.
        try {
            ApiClient.service().createRoom("Bearer nope", RoomCreateRequest("会议"))
            throw AssertionError("no 401")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
    }

    @Test
    fun uploadReportsProgressAndIsServedUnderUploads() = runBlocking {
        // 50,000 bytes cycling through 0..250, so a shifted or truncated copy fails the final
        // array comparison.
        val bytes = ByteArray(50_000) { (it % 251).toByte() }
        val file = File.createTempFile("img", ".jpg").apply { writeBytes(bytes) }
        val progress = mutableListOf<Long>()
        // Every progress callback must report 50,000 as the total. The last written value must
        // equal it, showing the whole file went out.
        val body = ImageRequestBody(file, MediaTypes.parse("image/jpeg")) { written, total ->
            assertEquals(bytes.size.toLong(), total)
            progress += written
        }
        val result = ApiClient.uploadService.upload(MultipartUtils.createPart(file.name, body))
        val url = result.data!!.url!!
        assertTrue(url, url.startsWith("/uploads/"))
        assertEquals(bytes.size.toLong(), progress.last())
        // A plain OkHttp client fetches the stored file at the resolved URL, and the exact bytes
        // must come back.
        val served = OkHttpClient().newCall(Request.Builder().url(UrlConfig.resolveUrl(url)).build()).execute()
        assertArrayEquals(bytes, served.body!!.bytes())
    }
}
