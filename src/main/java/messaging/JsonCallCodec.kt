/*
 * Encodes calls and replies as UTF-8 JSON text, decoding request buffers into org.json trees and
 * building replies as JSON arrays.
 */
package messaging

import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer

/** UTF-8 JSON: a call is {"method": m, "args": a}, a success [result], an error [code, message, details]. */
class JsonCallCodec : CallCodec {
    override fun decodeMethodCall(message: ByteBuffer): MethodCall {
        // Reads from the current position to the limit and advances the position, so a buffer can
        // be decoded only once.
        val bytes = ByteArray(message.remaining())
        message.get(bytes)
        val call = JSONObject(String(bytes, Charsets.UTF_8))
        // opt gives Java null when "args" is missing and JSONObject.NULL when it is JSON null;
        // both become null.
        val args = call.opt("args")
        // getString throws JSONException when "method" is absent.
        return MethodCall(call.getString("method"), if (args == JSONObject.NULL) null else args)
    }

    /**
     * Success is a one-element array: a result of 5 encodes as [5].
     */
    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(result)

    /**
     * error("bad", null, null) encodes as ["bad",null,null], because wrap turns null into
     * JSONObject.NULL.
     */
    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer =
        encode(code, message, details)

    private fun encode(vararg values: Any?): ByteBuffer {
        val array = JSONArray()
        // wrap calls itself on every item, so the key-to-string rule holds for maps nested at any
        // depth.
        for (value in values) array.put(wrap(value))
        return ByteBuffer.wrap(array.toString().toByteArray(Charsets.UTF_8))
    }

    /** Like JSONObject.wrap, but a map key of any type is written as its string form. */
    private fun wrap(value: Any?): Any? = when (value) {
        is Map<*, *> -> JSONObject().apply { for ((key, item) in value) put(key.toString(), wrap(item)) }
        is Collection<*> -> JSONArray().apply { for (item in value) put(wrap(item)) }
        else -> JSONObject.wrap(value)
    }

    companion object {
        @JvmField
        val INSTANCE = JsonCallCodec()
    }
}
