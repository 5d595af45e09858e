/*
 * Binds a named channel on the messenger to one method-call handler, decoding requests and
 * encoding replies with the given codec.
 */
package messaging

import channels.ResultReply
import dart.Messenger

class CallChannel(private val messenger: Messenger, private val name: String, private val codec: CallCodec) {
    /** A RuntimeException from the handler is answered as error "error"; null unregisters. */
    fun setMethodCallHandler(handler: CallHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { message, reply ->
            val result = ResultReply(reply, codec)
            try {
                // A null message throws NullPointerException, which, being a RuntimeException, is
                // answered as an error.
                handler.onMethodCall(codec.decodeMethodCall(message!!), result)
            } catch (e: RuntimeException) {
                result.error("error", e.message, null)
            }
        }
    }
}
