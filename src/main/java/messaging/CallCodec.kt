/*
 * Turns request bytes into a MethodCall, and results or errors into reply bytes.
 */
package messaging

import java.nio.ByteBuffer

interface CallCodec {
    fun decodeMethodCall(message: ByteBuffer): MethodCall

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer
}
