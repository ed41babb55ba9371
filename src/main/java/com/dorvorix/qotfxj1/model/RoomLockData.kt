package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Same fields as RoomLockRequest; locked has no default, so both values are required.
 */
data class RoomLockData(
    @b_2("room_id")
    val roomId: String,
    val locked: Boolean)
