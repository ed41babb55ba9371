/*
 * Token reply with sdk_app_id and uid; locked is false when the Kotlin constructor is called
 * without it.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    val token: String,
    @SerializedName("sdk_app_id") val sdkAppId: String,
    val uid: String,
    val locked: Boolean = false
)
