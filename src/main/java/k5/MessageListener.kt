package k5

import com.dorvorix.qotfxj1.model.ChatMessage

/** Told of a chat message the sheet added or changed (the room keeps its buffer with it). */
typealias MessageListener = (ChatMessage) -> Unit

fun MessageListener.onMessage(message: ChatMessage) = invoke(message)
