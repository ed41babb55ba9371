package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Names the user by uid, where TokenRequest uses a nickname.
 */
data class TokenRefreshRequest(
    @b_2("room_id") val roomId: String,
    val uid: String
)
