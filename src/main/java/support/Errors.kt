/*
 * Throwing helpers that return Nothing; securityFailure joins subject's string form directly onto
 * message, so "bad key: " and 3 give "bad key: 3".
 */
package support

import java.security.GeneralSecurityException

object Errors {
    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun securityFailure(message: String, subject: Any?): Nothing = throw GeneralSecurityException(message + subject)
}
