/*
 * Suspending hooks run when a flow starts and when it completes; the completion hook gets the
 * cause, or null.
 */
package store

import flows.FlowSink

interface StartAction {
    suspend fun onStart(sink: FlowSink)
}

interface CompletionAction {
    suspend fun onComplete(sink: FlowSink, cause: Throwable?)
}
