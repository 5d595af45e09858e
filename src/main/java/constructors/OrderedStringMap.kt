/*
 * LinkedHashMap with String keys, so iteration follows insertion order.
 */
package constructors

class OrderedStringMap<V> : LinkedHashMap<String, V>()
