/*
 * Pairs a key type with a primitive type; the data class form gives value equality for map
 * lookups.
 */
package app.plugin.core

class PrimitiveConstructor(@JvmField val keyType: Class<*>, @JvmField val primitiveType: Class<*>)

data class PrimitiveConstructorIndex(val keyType: Class<*>, val primitiveType: Class<*>)
