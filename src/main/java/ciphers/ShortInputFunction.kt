package ciphers

import java.security.GeneralSecurityException

fun interface ShortInputFunction {
    @Throws(GeneralSecurityException::class)
    fun processCipherBlock(b1: ByteArray, length: Int): ByteArray
}
