/*
 * Pairs a room_id with whether that room is locked.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class RoomLockData(
    @SerializedName("room_id")
    val roomId: String,
    val locked: Boolean)
