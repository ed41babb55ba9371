/*
 * Request body setting a room's lock flag; fields match RoomLockData.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class RoomLockRequest(
    @SerializedName("room_id") val roomId: String,
    val locked: Boolean
)
