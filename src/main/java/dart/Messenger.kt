/*
 * Registers byte-message handlers by channel; each handler receives the message and a reply
 * function.
 */
package dart

import java.nio.ByteBuffer

/** The host's side of the channels: one handler per channel name, null removes it. */
interface Messenger {
    fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?)
}
