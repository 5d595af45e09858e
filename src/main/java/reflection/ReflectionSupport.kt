package reflection

import java.lang.reflect.Constructor
import java.lang.reflect.InaccessibleObjectException

object ReflectionSupport {
    @JvmField
    val recordSupport: Boolean = runCatching { Class.forName("java.lang.Record") }.isSuccess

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
