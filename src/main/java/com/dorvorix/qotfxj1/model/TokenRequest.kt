/*
 * Request body sending a room_id and nickname when asking for a token.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class TokenRequest(
    @SerializedName("room_id") val roomId: String,
    @SerializedName("nickname") val nickname: String
)
