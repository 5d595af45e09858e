/*
 * Creates an empty default container for a requested collection shape, selected by a numeric kind.
 */
package io.flutter.plugin.editing

import constructors.ObjectFactory
import constructors.OrderedStringMap
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

/** Makes an empty default collection or map; [kind] picks which. */
class j_2(@JvmField val kind: Int) : ObjectFactory {
    /**
     * Kinds 14 to 21 map to the cases below; every other kind, including 0, gives an ArrayDeque.
     */
    override fun construct(): Any = when (kind) {
        14 -> OrderedStringMap<Any?>()
        15 -> LinkedHashMap<Any?, Any?>()
        16 -> TreeMap<Any?, Any?>()
        // Unlike the other results, both concurrent maps reject null keys and values.
        17 -> ConcurrentHashMap<Any, Any>()
        18 -> ConcurrentSkipListMap<Any, Any>()
        19 -> ArrayList<Any?>()
        20 -> LinkedHashSet<Any?>()
        21 -> TreeSet<Any?>()
        else -> ArrayDeque<Any>()
    }
}
