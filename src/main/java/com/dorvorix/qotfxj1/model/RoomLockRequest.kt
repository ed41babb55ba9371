package com.dorvorix.qotfxj1.model

import v3.b_2

/**
 * Both fields are required; locked has no default here.
 */
data class RoomLockRequest(
    @b_2("room_id") val roomId: String,
    val locked: Boolean
)
