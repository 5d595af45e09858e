/*
 * Produces values into a FlowSink on each runSuspend call; FlowOperations.catchErrors and
 * HandlerBridge drive it.
 */
package channels

import flows.FlowSink

interface UpstreamSource {
    suspend fun runSuspend(collector: FlowSink)
}
