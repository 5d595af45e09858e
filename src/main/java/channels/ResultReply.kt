/*
 * Adapts a byte-level reply callback to CallResult, encoding success and error envelopes with the
 * channel's codec so handlers never touch bytes.
 */
package channels

import messaging.CallCodec
import messaging.CallResult
import java.nio.ByteBuffer

/** Answers one incoming call through [codec]; not implemented is an empty reply. */
class ResultReply(private val reply: (ByteBuffer?) -> Unit, private val codec: CallCodec) : CallResult {
    override fun success(result: Any?) = reply(codec.encodeSuccessEnvelope(result))

    override fun error(code: String, message: String?, details: Any?) =
        reply(codec.encodeErrorEnvelope(code, message, details))

    override fun notImplemented() = reply(null)
}
