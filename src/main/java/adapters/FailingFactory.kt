/*
 * Object factory whose every construct call throws IllegalStateException with message.
 */
package adapters

import constructors.ObjectFactory

class FailingFactory(@JvmField val message: String, @JvmField val kind: Int) : ObjectFactory {
    override fun construct(): Any = throw IllegalStateException(message)
}
