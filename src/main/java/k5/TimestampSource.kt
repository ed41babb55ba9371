package k5

/** Reads the chat's current clear marker; a change means the chat was cleared meanwhile. */
typealias TimestampSource = () -> Long

/** The current clear marker. */
fun TimestampSource.current(): Long = invoke()
