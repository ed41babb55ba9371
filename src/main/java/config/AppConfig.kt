package config

import android.content.Context
import android.content.SharedPreferences
import com.voicecall.app.MainApplication

/**
 * App-wide settings. rtcAppId is the RTC app id the backend hands out with a room token
 * (sdk_app_id); until one is set, the room screen reads "rtc_app_id" from prefs.
 */
object AppConfig {
    @JvmStatic
    var rtcAppId: String? = null

    @JvmStatic
    val prefs: SharedPreferences?
        get() = MainApplication.instance.getSharedPreferences("app_config", Context.MODE_PRIVATE)
}
