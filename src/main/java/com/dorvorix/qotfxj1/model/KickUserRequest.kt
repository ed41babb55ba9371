package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

/**
 * The host's uid and the uid of the user to remove from the room.
 */
data class KickUserRequest(
    @SerializedName("host_uid") val hostUid: String,
    @SerializedName("target_uid") val targetUid: String
)
