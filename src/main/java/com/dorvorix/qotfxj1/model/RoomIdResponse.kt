package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Only roomId must be given; topic and createdAt default to null.
 */
data class RoomIdResponse(
    @b_2("room_id") val roomId: String,
    val topic: String? = null,
    @b_2("created_at") val createdAt: Long? = null
)
