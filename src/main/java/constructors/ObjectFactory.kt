/*
 * Creates one object per construct call; the default-collection, enum-collection and failing
 * factories implement it.
 */
package constructors

fun interface ObjectFactory {
    fun construct(): Any?
}
