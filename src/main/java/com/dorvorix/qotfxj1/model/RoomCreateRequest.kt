/*
 * Request body carrying only the topic for a new room.
 */
package com.dorvorix.qotfxj1.model

data class RoomCreateRequest(
    val topic: String
)
