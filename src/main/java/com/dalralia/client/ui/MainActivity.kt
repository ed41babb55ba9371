package com.dalralia.client.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.room.MainClickListener
import com.dalralia.client.R

/** The main screen: join a room, host login, and the server line switch. */
class MainActivity : AppCompatActivity() {

    /** Taps on the admin entry since the login last opened. */
    @JvmField
    var adminTapCount = 0

    /** Time of the last line-switch tap that did not switch; 0 after a switch. */
    @JvmField
    var lastSwitchClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.btn_join_room)!!.setOnClickListener(MainClickListener(this, 0))
        findViewById<View>(R.id.tv_admin_entry)!!.setOnClickListener(MainClickListener(this, 1))
        findViewById<View>(R.id.tv_switch_line)!!.setOnClickListener(MainClickListener(this, 2))
    }

    /** Hands the token's RTC app id to the room screen, which reads "rtc_app_id" from these prefs. */
    fun saveRtcAppId(appId: String?) {
        getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("rtc_app_id", appId).apply()
    }

    /**
     * Opens the room. [nickname] is the name shown in the room; [adminToken] is the host's
     * authorization, null for a guest.
     */
    fun enterRoom(token: String, roomId: String, uid: String, nickname: String, adminToken: String?, locked: Boolean) {
        val intent = Intent().setClassName(this, "com.dalralia.client.ui.RoomActivity")
            .putExtra("extra_token", token)
            .putExtra("extra_room_id", roomId)
            .putExtra("extra_uid", uid)
            .putExtra("extra_nickname", nickname)
            .putExtra("extra_locked", locked)
        if (adminToken != null) intent.putExtra("extra_admin_token", adminToken)
        startActivity(intent)
    }
}
