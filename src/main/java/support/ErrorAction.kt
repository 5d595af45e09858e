/*
 * Suspending handler that receives the collector together with the error that reached it.
 */
package support

import flows.FlowSink

interface ErrorAction {
    suspend fun onError(collector: FlowSink, error: Throwable)
}
