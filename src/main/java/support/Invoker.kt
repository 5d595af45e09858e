/*
 * Covers reflective object creation and key-reply forwarding over one untyped target whose meaning
 * depends on the kind and on which method is called.
 */
package support

import constructors.ObjectFactory
import input.KeyResponseCallback
import org.json.JSONObject
import java.lang.reflect.Constructor

/**
 * Kind 12 calls a no-args constructor, kind 13 allocates a class without running any constructor,
 * kind 5 answers a key callback and kind 15 reads "handled" from a JSON reply for the invoker it wraps.
 */
class Invoker(@JvmField val kind: Int, @JvmField val target: Any?) : ObjectFactory {
    override fun construct(): Any? = when (kind) {
        // Any constructor failure, including a wrapped exception thrown in the constructor body,
        // is rethrown as a RuntimeException that names the constructor.
        12 -> try {
            (target as Constructor<*>).newInstance()
        } catch (e: Exception) {
            throw RuntimeException("Failed to invoke constructor '$target' with no args", e)
        }

        else -> {
            // Every kind other than 12 reads target as a Class and allocates it without running a
            // constructor, so its fields keep defaults such as 0 and null.
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val field = unsafeClass.getDeclaredField("theUnsafe")
            // theUnsafe is a private field, so it must be made accessible before it can be read.
            field.isAccessible = true
            unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(field.get(null), target)
        }
    }

    /**
     * Here target must be a KeyResponseCallback.
     */
    fun reply(handled: Boolean) {
        (target as KeyResponseCallback).onKeyEventHandled(handled)
    }

    /**
     * Anything other than a JSONObject, including null, counts as not handled, and optBoolean also
     * gives false when "handled" is missing.
     */
    fun reply(message: Any?) {
        (target as Invoker).reply((message as? JSONObject)?.optBoolean("handled") ?: false)
    }
}
