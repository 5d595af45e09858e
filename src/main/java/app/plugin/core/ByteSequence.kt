/*
 * Keeps a private copy of some bytes so that their contents, not array identity, decide equality
 * and hash code, which makes the sequence usable as a map key.
 */
package app.plugin.core

/** An immutable copy of some bytes, equal to any other copy of the same bytes. */
class ByteSequence private constructor(private val bytes: ByteArray) {
    override fun equals(other: Any?): Boolean = other is ByteSequence && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    companion object {
        // Copying means later writes to the caller's array cannot change this sequence's equality
        // or hash.
        @JvmStatic
        fun copyFrom(bytes: ByteArray): ByteSequence = ByteSequence(bytes.copyOf())
    }
}
