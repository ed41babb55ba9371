/*
 * Request body naming the room to close, sent under JSON key room_id.
 */
package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

data class RoomCloseRequest(
    @SerializedName("room_id") val roomId: String
)
