/*
 * HashMap that accepts any keys and values, including null.
 */
package kitcore

class ComponentStore : HashMap<Any?, Any?>()
