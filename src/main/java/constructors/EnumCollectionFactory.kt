/*
 * Creates empty enum-keyed collections from a generic Type, reading the enum class from the first
 * type argument.
 */
package constructors

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import java.util.EnumSet

/** Kind 1 makes an empty EnumSet and kind 0 an empty EnumMap of the type argument's enum. */
class EnumCollectionFactory(@JvmField val type: Type, @JvmField val kind: Int) : ObjectFactory {
    override fun construct(): Any {
        // For EnumSet<Color> the argument is Color; a raw Class or a wildcard argument fails the
        // safe casts and ends in IllegalStateException.
        val enumType = (type as? ParameterizedType)?.actualTypeArguments?.get(0) as? Class<*>
            ?: throw IllegalStateException("Invalid enum collection type: $type")
        // asSubclass throws ClassCastException when the argument class is not an enum.
        return create(enumType.asSubclass(Enum::class.java))
    }

    /**
     * Any kind other than 1, not only 0, yields an EnumMap.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <E : Enum<E>> create(enumType: Class<*>): Any =
        if (kind == 1) EnumSet.noneOf(enumType as Class<E>) else EnumMap<E, Any>(enumType as Class<E>)
}
