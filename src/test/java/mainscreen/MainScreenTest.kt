/*
 * Exercises the main screen's guest join, host login and line switch by clicking its real views
 * and dialogs, with BackendStandIn started before each test. hostRoom first prepares rooms through
 * ApiClient. submitJoin and adminLogin then drive the UI, and awaitRoom reads the outcome from the
 * next started activity's Intent. Answers come back on other threads, so await keeps idling the
 * main looper until a condition holds. UrlConfig.activeIndex is global, so tearDown resets it.
 */
package mainscreen

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalralia.client.R
import com.dalralia.client.ui.MainActivity
import com.dorvorix.qotfxj1.model.HostLoginRequest
import com.dorvorix.qotfxj1.model.RoomCloseRequest
import com.dorvorix.qotfxj1.model.RoomCreateRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import telrenix.ApiClient
import telrenix.IpEntry
import telrenix.UrlConfig
import testing.BackendStandIn

/** Guest join, host login and the server line switch from the main screen's real views, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * A fresh MainActivity is built for every test in setUp.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        BackendStandIn.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        UrlConfig.activeIndex = -1
    }

    @Test
    fun guestEntersRoom() {
        // keep = true leaves the room open so the guest has one to join.
        val roomId = hostRoom("host4", keep = true).second
        submitJoin(roomId, "小明")
        val intent = awaitRoom()
        assertEquals(roomId, intent.getStringExtra("extra_room_id"))
        assertEquals("小明", intent.getStringExtra("extra_nickname"))
        assertTrue(intent.getStringExtra("extra_token")!!.startsWith("rtc-"))
        assertFalse(intent.getStringExtra("extra_uid").isNullOrEmpty())
        assertNull(intent.getStringExtra("extra_admin_token"))
        // A successful join also stores the server's RTC app id in the app_config preferences.
        assertEquals("standin-app", prefs("app_config").getString("rtc_app_id", null))
        idle()
        // The join dialog must be dismissed once the room starts.
        assertNull(activity.supportFragmentManager.findFragmentByTag("JoinRoomDialog"))
    }

    @Test
    fun hostEntersAsHost() {
        // keep = false closes the API-made room, so the UI login creates a new room instead of
        // meeting the room-exists dialog.
        hostRoom("host5", keep = false)
        // no second login can be tapped while this one runs
        assertFalse(adminLogin("host5").isEnabled)
        val intent = awaitRoom()
        assertEquals("主持人", intent.getStringExtra("extra_nickname"))
        assertTrue(intent.getStringExtra("extra_admin_token")!!.startsWith("Bearer "))
        // Room ids are six digits.
        assertTrue(intent.getStringExtra("extra_room_id")!!.matches(Regex("\\d{6}")))
        // the account is saved and prefilled next time
        assertEquals("host5", prefs("admin_login").getString("last_account", null))
        // Reopening the login dialog must prefill the saved account.
        click(R.id.tv_admin_entry)
        assertEquals("host5", activity.findDialogText(R.id.et_admin_account))
    }

    @Test
    fun roomExistsClosesAndCreates() {
        val oldRoom = hostRoom("host4", keep = true).second
        // The room kept open from hostRoom makes this login show the room-exists dialog. Its
        // message names the old room, and confirming it leads to a different room.
        adminLogin("host4")
        await("room-exists dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains(oldRoom))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = awaitRoom()
        assertNotEquals(oldRoom, intent.getStringExtra("extra_room_id"))
        assertTrue(intent.getStringExtra("extra_admin_token")!!.startsWith("Bearer "))
    }

    @Test
    fun joinRulesAndServerRefusal() {
        // An empty field, 12345 (too short) and 12a456 (contains a letter) are refused locally
        // with toasts, and no room opens.
        submitJoin("", "小明")
        assertEquals(activity.getString(R.string.error_input_empty), ShadowToast.getTextOfLatestToast())
        submitJoin("12345", "小明")
        assertEquals(activity.getString(R.string.error_room_id_format), ShadowToast.getTextOfLatestToast())
        submitJoin("12a456", "小明")
        assertEquals(activity.getString(R.string.error_room_id_format), ShadowToast.getTextOfLatestToast())
        // no such room: the server's message, the button back, no room
        submitJoin("000001", "小明")
        // The refusal arrives from the server, so the test waits for the toast to carry its
        // message.
        await("server refusal") { ShadowToast.getTextOfLatestToast() == "房间不存在" }
        assertTrue(activity.findDialogView(R.id.btn_join_submit).isEnabled)
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun blankAccountIsRefused() {
        adminLogin("   ")
        assertEquals(activity.getString(R.string.error_admin_account_empty), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun lineSwitchCyclesOnDoubleTap() {
        // Both entries point at the same server through two loopback addresses, using the port
        // from the system property.
        val port = System.getProperty("backend.standin.port")!!.toInt()
        UrlConfig.activeIps = listOf(IpEntry("127.0.0.1", port), IpEntry("127.0.0.2", port))
        // a single tap does not switch
        click(R.id.tv_switch_line)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(-1, UrlConfig.activeIndex)
        // Zeroing the last click time keeps the first click of the next pair from pairing with the
        // earlier single tap.
        activity.lastSwitchClickTime = 0L
        // Four double taps cycle the index -1 → 0 → 1 → -1 → 0, with a toast for each step.
        val seen = (0..3).map {
            click(R.id.tv_switch_line); click(R.id.tv_switch_line)
            ShadowToast.getTextOfLatestToast() to UrlConfig.activeIndex
        }
        assertEquals(listOf("已切换到1线路" to 0, "已切换到2线路" to 1, "已切换至默认线路" to -1, "已切换到1线路" to 0), seen)
        // image URLs follow the active line
        click(R.id.tv_switch_line); click(R.id.tv_switch_line)
        assertEquals("http://127.0.0.2:$port/uploads/a.jpg", UrlConfig.resolveUrl("http://x.example/uploads/a.jpg"))
    }

    // -- helpers

    /** Logs the account in through the API and returns (bearer, its room); keep = false closes the room. */
    private fun hostRoom(account: String, keep: Boolean): Pair<String, String> = runBlocking {
        val api = ApiClient.service()
        val bearer = "Bearer " + api.hostLogin(HostLoginRequest(account)).data!!.token
        val roomId = api.createRoom(bearer, RoomCreateRequest("会议")).data!!.roomId
        // The answer to closeRoom is not checked.
        if (!keep) api.closeRoom(bearer, RoomCloseRequest(roomId))
        bearer to roomId
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks a view in the activity, then idles the main looper so its click handling has run.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        idle()
    }

    /**
     * The newest fragment is taken to be the open dialog, and requireView throws if it has no
     * view.
     */
    private fun MainActivity.findDialogView(id: Int): View =
        supportFragmentManager.fragments.last().requireView().findViewById(id)!!

    private fun MainActivity.findDialogText(id: Int) = (findDialogView(id) as EditText).text.toString()

    private fun submitJoin(roomId: String, nickname: String) {
        // Opens the join dialog only when it is not already showing, so repeated submits in one
        // test reuse it and each attempt's toast can be checked.
        if (activity.supportFragmentManager.findFragmentByTag("JoinRoomDialog") == null) click(R.id.btn_join_room)
        (activity.findDialogView(R.id.et_room_id) as EditText).setText(roomId)
        (activity.findDialogView(R.id.et_nickname) as EditText).setText(nickname)
        activity.findDialogView(R.id.btn_join_submit).performClick()
        idle()
    }

    /** Taps login and returns its button, before the login's answer is handled. */
    private fun adminLogin(account: String): View {
        click(R.id.tv_admin_entry)
        (activity.findDialogView(R.id.et_admin_account) as EditText).setText(account)
        return activity.findDialogView(R.id.btn_login).also { it.performClick() }
    }

    /**
     * Peeks first so the wait consumes nothing, then takes the intent and checks that it targets
     * RoomActivity.
     */
    private fun awaitRoom(): android.content.Intent {
        await("RoomActivity started") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.dalralia.client.ui.RoomActivity", intent.component!!.className)
        return intent
    }

    private fun prefs(name: String) = activity.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Polls for up to 10 s, idling the main looper on each pass so answers posted from network
     * threads get handled.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
