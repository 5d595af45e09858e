/*
 * Guards a collector against emissions it must not receive; a violation fails with
 * IllegalStateException from check.
 */
package collectors

import flows.FlowSink
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlin.coroutines.CoroutineContext

/** Emits only from the collecting coroutine, and only until [release]. */
class ContextCheckingSink(private val collector: FlowSink, private val context: CoroutineContext) : FlowSink {
    /**
     * Set by release and never cleared, so an instance cannot be reused after release.
     */
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow sink used after its action returned" }
        // Job identity is compared, not the whole context: switching dispatcher within the same
        // coroutine passes, but emitting from a child coroutine fails.
        check(currentCoroutineContext()[Job] === context[Job]) { "Flow invariant is violated: emission from another coroutine" }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}
