package app.plugin.core

import java.security.GeneralSecurityException

interface BlockFunction {
    @Throws(GeneralSecurityException::class)
    fun processCipherBlock(b1: ByteArray, length: Int): ByteArray
}
