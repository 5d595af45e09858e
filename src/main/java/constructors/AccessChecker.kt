/*
 * Delegates to AccessibleObject.canAccess, where target is null for static members and the
 * instance otherwise.
 */
package constructors

import java.lang.reflect.AccessibleObject

class AccessChecker {
    fun canAccess(target: Any?, member: AccessibleObject): Boolean = member.canAccess(target)

    companion object {
        @JvmField
        val INSTANCE = AccessChecker()
    }
}
