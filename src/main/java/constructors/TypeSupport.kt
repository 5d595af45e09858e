/*
 * Reduces a list of access filter results to one decision and a reflective Type to its raw Class.
 */
package constructors

import access.FilterResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

object TypeSupport {
    /** The first decisive filter result wins; with none, everything is allowed. */
    @JvmStatic
    fun getFilterResult(filters: List<*>): FilterResult =
        filters.firstOrNull { it != FilterResult.INDECISIVE } as FilterResult? ?: FilterResult.ALLOW

    /**
     * List<String> gives List, and ? extends Number follows its first upper bound to Number;
     * arrays and type variables fall back to Object.
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> Any::class.java
    }
}
