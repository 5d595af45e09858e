package ciphers

import java.security.GeneralSecurityException

fun interface LongInputFunction {
    @Throws(GeneralSecurityException::class)
    fun processCipherBlock(b1: ByteArray, length: Int): ByteArray
}
