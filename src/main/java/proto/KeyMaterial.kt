/*
 * getValue returns the very array that was passed in, not a copy, so callers share it.
 */
package proto

class KeyMaterial(private val bytes: ByteArray) {
    fun getValue(): ByteArray = bytes
}
