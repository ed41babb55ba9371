package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Holds only the room id; closing needs no other field.
 */
data class RoomCloseRequest(
    @b_2("room_id") val roomId: String
)
