package com.dorvorix.qotfxj1.model

import com.google.gson.annotations.SerializedName

/**
 * Names the host by the uid of its room token; only the host may clear the chat.
 */
data class ChatClearRequest(
    @SerializedName("host_uid") val hostUid: String
)
