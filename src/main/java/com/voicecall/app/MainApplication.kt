package com.voicecall.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import telrenix.ImageFailoverInterceptor

class MainApplication : Application(), ImageLoaderFactory {

    /** Application-wide scope for work that outlives a screen (file clean-up, uploads). */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        instance = this
        com.apm.lite.Npth.init(this, crash.handler.CrashRecorder(this))
    }

    /** The app's Coil loader: `/uploads/` images fail over across the server lines. */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .okHttpClient { OkHttpClient.Builder().addInterceptor(ImageFailoverInterceptor()).build() }
        .build()

    companion object {
        @JvmStatic
        lateinit var instance: MainApplication
    }
}
