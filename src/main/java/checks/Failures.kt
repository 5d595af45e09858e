/*
 * Throws NullPointerException with a message; the Nothing return type lets callers use it on the
 * right of an elvis operator.
 */
package checks

object Failures {
    @JvmStatic
    fun nullValue(message: String): Nothing = throw NullPointerException(message)
}
