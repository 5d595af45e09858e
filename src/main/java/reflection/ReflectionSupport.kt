/*
 * Builds messages for reflection failures: a constructor shown as its class name plus simple
 * parameter type names, and an extra troubleshooting line only for InaccessibleObjectException.
 */
package reflection

import java.lang.reflect.Constructor
import java.lang.reflect.InaccessibleObjectException

object ReflectionSupport {
    /**
     * For a constructor Foo(int, String) in package p, this gives "p.Foo(int, String)".
     */
    @JvmStatic
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }

    @JvmStatic
    fun troubleshootingNote(e: Exception): String = if (e is InaccessibleObjectException) {
        "\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#reflection-inaccessible"
    } else {
        ""
    }
}
