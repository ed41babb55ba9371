package com.dorvorix.qotfxj1.model

import org.json.JSONException
import org.json.JSONObject

/**
 * One chat line. A text carries its words in content, an image its URL (or, after a failed
 * upload, the failure text). In the room it travels as a small JSON message (toRtsJson).
 */
data class ChatMessage @JvmOverloads constructor(
    val sender: String,
    val content: String,
    val type: MessageType = MessageType.TEXT,
    val timestamp: Long = System.currentTimeMillis(),
    val isMe: Boolean = false,
    val localUri: String? = null,
    val status: MessageStatus = MessageStatus.SUCCESS,
    val remoteUrl: String? = null
) {
    enum class MessageType { TEXT, IMAGE }

    enum class MessageStatus { UPLOADING, SUCCESS, FAILED }

    fun toRtsJson(): String = JSONObject()
        .put("type", if (type == MessageType.IMAGE) "image" else "text")
        .put("from_user_id", sender)
        .put("content", content)
        .put("timestamp", timestamp)
        .toString()

    companion object {
        /** A message received in the room; null when the text is not a JSON object. */
        fun fromRtsJson(json: String): ChatMessage? = try {
            val obj = JSONObject(json)
            ChatMessage(
                sender = obj.optString("from_user_id"),
                content = obj.optString("content"),
                type = if (obj.optString("type") == "image") MessageType.IMAGE else MessageType.TEXT,
                timestamp = obj.optLong("timestamp", System.currentTimeMillis())
            )
        } catch (e: JSONException) {
            null
        }
    }
}
