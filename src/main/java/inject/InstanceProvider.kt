/*
 * Returns a possibly null instance on each get call.
 */
package inject

interface InstanceProvider {
    fun get(): Any?
}
