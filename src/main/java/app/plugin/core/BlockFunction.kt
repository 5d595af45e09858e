/*
 * Processes a cipher block given as bytes and a length, returning new bytes, and may fail with
 * GeneralSecurityException.
 */
package app.plugin.core

import java.security.GeneralSecurityException

interface BlockFunction {
    @Throws(GeneralSecurityException::class)
    fun processCipherBlock(input: ByteArray, length: Int): ByteArray
}
