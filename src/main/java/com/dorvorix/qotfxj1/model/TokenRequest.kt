package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Carries a nickname, not a uid; TokenResponse is the type that holds uid.
 */
data class TokenRequest(
    @b_2("room_id") val roomId: String,
    @b_2("nickname") val nickname: String
)
