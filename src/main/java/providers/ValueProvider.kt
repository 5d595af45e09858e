/*
 * Mutable value cell whose get returns the latest assignment; tasks write into it when they run.
 */
package providers

import inject.InstanceProvider

class ValueProvider(@JvmField var value: Any?) : InstanceProvider {
    override fun get(): Any? = value
}
