/*
 * Room reply keyed by room_id; topic and created_at may be absent, so both are nullable.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class RoomIdResponse(
    @SerializedName("room_id") val roomId: String,
    val topic: String? = null,
    @SerializedName("created_at") val createdAt: Long? = null
)
