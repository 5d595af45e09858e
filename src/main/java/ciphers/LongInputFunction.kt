/*
 * Single-method cipher block transform that a lambda can implement; it may throw
 * GeneralSecurityException.
 */
package ciphers

import java.security.GeneralSecurityException

fun interface LongInputFunction {
    @Throws(GeneralSecurityException::class)
    fun processCipherBlock(input: ByteArray, length: Int): ByteArray
}
