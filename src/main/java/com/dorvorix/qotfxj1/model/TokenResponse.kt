package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * locked defaults to false, so a value built without it reads as unlocked.
 */
data class TokenResponse(
    val token: String,
    @b_2("sdk_app_id") val sdkAppId: String,
    val uid: String,
    val locked: Boolean = false
)
