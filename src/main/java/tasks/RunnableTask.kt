/*
 * Runnable that stores its value into the callback provider when run; kind does not affect this.
 */
package tasks

import providers.ValueProvider

class RunnableTask(@JvmField val kind: Int, private val callback: ValueProvider, private val value: Any?) : Runnable {
    override fun run() {
        callback.value = value
    }
}
