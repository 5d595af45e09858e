/*
 * Posts runnables to a Handler's thread and carries typeface outcomes; FailureTask writes a status
 * into a ValueProvider when run.
 */
package fonts

import android.graphics.Typeface
import android.os.Handler
import providers.ValueProvider

class CallbackExecutor(private val handler: Handler) {
    fun execute(task: Runnable) {
        // Handler.post always queues the task on the handler's looper and never runs it inline.
        handler.post(task)
    }
}

class TypefaceResult(@JvmField val typeface: Typeface?, @JvmField val status: Int)

class FailureTask(private val callback: ValueProvider, private val status: Int) : Runnable {
    override fun run() {
        callback.value = status
    }
}
