/*
 * Reads and writes a tagged binary value format for method calls and reply envelopes, covering
 * null, booleans, 32- and 64-bit integers, doubles, strings, lists and maps.
 */
package messaging

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Flutter's standard binary format: a type byte, then the value, little-endian. Sizes below 254
 * take one byte, else 254 and two bytes or 255 and four. Doubles are aligned to 8 bytes.
 */
class StandardCallCodec : CallCodec {
    override fun decodeMethodCall(message: ByteBuffer): MethodCall {
        // Sets the order on the caller's buffer itself; this is needed before any multi-byte read,
        // because ByteBuffer defaults to big-endian.
        message.order(ByteOrder.LITTLE_ENDIAN)
        val method = read(message)
        // The method name must decode as a String (tag 7), and the arguments follow as exactly one
        // more value.
        return MethodCall(method as String, read(message))
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer = envelope(0, result)

    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer =
        envelope(1, code, message, details)

    private fun envelope(status: Int, vararg values: Any?): ByteBuffer {
        val out = ByteArrayOutputStream()
        // A leading byte of 0 marks success and 1 marks an error, so success(null) is the two
        // bytes 0 0.
        out.write(status)
        for (value in values) write(out, value)
        return ByteBuffer.wrap(out.toByteArray())
    }

    private fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int -> {
                out.write(3)
                // The Int 1 becomes 03 01 00 00 00, low byte first.
                writeBytes(out, value.toLong(), 4)
            }

            is Long -> {
                out.write(4)
                writeBytes(out, value, 8)
            }

            is Double -> {
                out.write(6)
                // Zero padding makes the eight double bytes start at a multiple of 8 counted from
                // the envelope start; for success(1.0) the status and tag take two bytes, six
                // zeros follow, and the total is 16 bytes.
                while (out.size() % 8 != 0) out.write(0)
                writeBytes(out, value.toRawBits(), 8)
            }

            is String -> {
                val bytes = value.toByteArray(Charsets.UTF_8)
                out.write(7)
                // The size counts UTF-8 bytes, not characters, so "é" writes a size of 2.
                writeSize(out, bytes.size)
                out.write(bytes)
            }

            is List<*> -> {
                out.write(12)
                writeSize(out, value.size)
                for (item in value) write(out, item)
            }

            is Map<*, *> -> {
                out.write(13)
                writeSize(out, value.size)
                // Entries are written in the map's iteration order, and each key is itself a
                // tagged value.
                for ((key, item) in value) {
                    write(out, key)
                    write(out, item)
                }
            }

            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    private fun writeBytes(out: ByteArrayOutputStream, value: Long, count: Int) {
        // Takes the low count bytes of value, least significant first; write keeps only the low 8
        // bits of each shifted value.
        for (i in 0 until count) out.write((value shr (8 * i)).toInt())
    }

    private fun writeSize(out: ByteArrayOutputStream, size: Int) {
        when {
            // A size of 253 takes one byte; 254 becomes 254 then FE 00; 70000 becomes 255 then 70
            // 11 01 00.
            size < 254 -> out.write(size)
            size <= 0xffff -> {
                out.write(254)
                writeBytes(out, size.toLong(), 2)
            }

            else -> {
                out.write(255)
                writeBytes(out, size.toLong(), 4)
            }
        }
    }

    /**
     * Tags 5, 8 to 11 and anything above 13 throw; double alignment uses the buffer's own
     * position, so the buffer must start at the byte the writer counted from.
     */
    private fun read(buffer: ByteBuffer): Any? = when (buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        // Uses the little-endian order set in decodeMethodCall, reading four bytes.
        3 -> buffer.int
        4 -> buffer.long
        6 -> {
            while (buffer.position() % 8 != 0) buffer.get()
            buffer.double
        }

        // Reads exactly the decoded number of UTF-8 bytes and advances past them.
        7 -> ByteArray(readSize(buffer)).also { buffer.get(it) }.toString(Charsets.UTF_8)
        12 -> ArrayList<Any?>().apply { repeat(readSize(buffer)) { add(read(buffer)) } }
        // The key is read before its value because Kotlin evaluates call arguments left to right.
        13 -> HashMap<Any?, Any?>().apply { repeat(readSize(buffer)) { put(read(buffer), read(buffer)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    /**
     * get() returns a signed byte, so masking gives 0 to 255; 254 then reads an unsigned 16-bit
     * size, and 255 reads a 32-bit size.
     */
    private fun readSize(buffer: ByteBuffer): Int = when (val size = buffer.get().toInt() and 0xff) {
        254 -> buffer.short.toInt() and 0xffff
        255 -> buffer.int
        else -> size
    }

    companion object {
        @JvmField
        val INSTANCE = StandardCallCodec()
    }
}
