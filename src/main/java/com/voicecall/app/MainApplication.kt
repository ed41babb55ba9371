package com.voicecall.app

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class MainApplication : Application() {

    /** Application-wide scope for work that outlives a screen (file clean-up, uploads). */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())

    val applicationScope: CoroutineScope get() = scope

    override fun onCreate() {
        super.onCreate()
        instance = this
        com.apm.lite.Npth.init(this, crash.handler.CrashRecorder(this))
    }

    companion object {
        @JvmStatic
        lateinit var instance: MainApplication
    }
}
