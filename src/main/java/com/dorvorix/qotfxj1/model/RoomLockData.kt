package com.dorvorix.qotfxj1.model

import v3.b_2

/**
 * Same fields as RoomLockRequest; locked has no default, so both values are required.
 */
data class RoomLockData(
    @b_2("room_id")
    val roomId: String,
    val locked: Boolean)
