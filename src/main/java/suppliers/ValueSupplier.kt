/*
 * Supplies a non-null value on each get call.
 */
package suppliers

interface ValueSupplier {
    fun get(): Any
}
