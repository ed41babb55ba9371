package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Both fields are required; locked has no default here.
 */
data class RoomLockRequest(
    @b_2("room_id") val roomId: String,
    val locked: Boolean
)
