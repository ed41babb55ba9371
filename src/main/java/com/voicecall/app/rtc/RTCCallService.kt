/*
 * Keeps the call running as a foreground service. Each start command creates the notification
 * channel on Android 8 and later, builds an ongoing low-importance notification and promotes the
 * service with it. It refuses binding and is not restarted after the system kills it.
 */
package com.voicecall.app.rtc

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dalralia.resources.R

/** Keeps the call alive in the background: a foreground service with an ongoing notification. */
class RTCCallService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist only from API 26; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.call_channel_name), NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_mic_on)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.call_ongoing))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // true also removes the ongoing notification.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL_ID = "rtc_call"
        /**
         * A fixed id, so repeated starts replace one notification instead of stacking several.
         */
        const val NOTIFICATION_ID = 1001
    }
}
