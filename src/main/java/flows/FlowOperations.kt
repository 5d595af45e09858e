/*
 * Helpers for flow error handling: one runs a completion action with the cause that triggered it,
 * and the other tells upstream failures apart from collector failures.
 */
package flows

import channels.UpstreamSource
import store.CompletionAction
import kotlin.coroutines.cancellation.CancellationException

object FlowOperations {
    /** A failure of the action itself is thrown with [cause] kept as suppressed. */
    suspend fun invokeSafely(sink: FlowSink, action: CompletionAction, cause: Throwable?) {
        try {
            action.onComplete(sink, cause)
        } catch (e: Throwable) {
            // The identity check avoids addSuppressed on the exception itself, which throws
            // IllegalArgumentException when the action rethrows the cause it was given.
            if (cause != null && cause !== e) e.addSuppressed(cause)
            throw e
        }
    }

    /**
     * Returns what the upstream threw, or null when it ended normally. What the collector itself
     * throws, and cancellation, are not caught.
     */
    suspend fun catchErrors(source: UpstreamSource, collector: FlowSink): Throwable? {
        // Records the exact exception the collector threw, so it can be told apart from one the
        // upstream raised itself.
        var downstreamError: Throwable? = null
        try {
            source.runSuspend(object : FlowSink {
                override suspend fun emit(value: Any?) {
                    try {
                        collector.emit(value)
                    } catch (e: Throwable) {
                        // Rethrown so the upstream stops; the outer catch recognises it by
                        // identity.
                        downstreamError = e
                        throw e
                    }
                }
            })
        } catch (e: Throwable) {
            // If the collector throws X and the upstream lets X through, X is rethrown; if the
            // upstream throws its own IOException, that exception is returned instead.
            if (e === downstreamError || e is CancellationException) throw e
            return e
        }
        return null
    }
}
