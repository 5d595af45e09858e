/*
 * Same shape as LongInputFunction but a distinct fun interface, so a lambda typed as one cannot
 * stand in for the other.
 */
package ciphers

import java.security.GeneralSecurityException

fun interface ShortInputFunction {
    @Throws(GeneralSecurityException::class)
    fun processCipherBlock(input: ByteArray, length: Int): ByteArray
}
