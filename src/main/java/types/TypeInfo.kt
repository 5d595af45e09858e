/*
 * Pairs a reflected Type with its raw class, which is resolved once at construction.
 */
package types

import constructors.TypeSupport
import java.lang.reflect.Type

class TypeInfo(@JvmField val type: Type) {
    @JvmField
    val rawType: Class<*> = TypeSupport.getRawType(type)
}
