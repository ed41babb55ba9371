/*
 * Request body sending a room_id and uid when asking for a fresh token.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class TokenRefreshRequest(
    @SerializedName("room_id") val roomId: String,
    val uid: String
)
