/*
 * Checks the JSON form ChatMessage uses for room messages. fromRtsJson(toRtsJson()) keeps sender,
 * content, type and timestamp, marks the result as not the local user's with status SUCCESS, and
 * returns null for text that is not JSON.
 */
package backend

import com.dorvorix.qotfxj1.model.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatMessageTest {

    @Test
    fun roomMessageRoundTripKeepsSenderContentTypeAndTime() {
        val sent = ChatMessage("u1", "/uploads/a.jpg", ChatMessage.MessageType.IMAGE, 1234L, true)
        val got = ChatMessage.fromRtsJson(sent.toRtsJson())!!
        // Received: not one's own, and already uploaded.
        assertEquals(sent.copy(isMe = false), got)
        assertEquals(ChatMessage.MessageStatus.SUCCESS, got.status)
        // A message built from sender and content alone comes back typed TEXT.
        assertEquals(ChatMessage.MessageType.TEXT, ChatMessage.fromRtsJson(ChatMessage("u2", "你好").toRtsJson())!!.type)
    }

    @Test
    fun notJsonGivesNull() {
        assertNull(ChatMessage.fromRtsJson("hello"))
    }
}
