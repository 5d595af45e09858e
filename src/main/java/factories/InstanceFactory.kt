/*
 * Supplies a non-null instance on each get call.
 */
package factories

interface InstanceFactory {
    fun get(): Any
}
