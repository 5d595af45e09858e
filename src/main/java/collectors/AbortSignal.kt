/*
 * Cancellation thrown by ForwardingSink to stop the upstream once take-while fails; owner is the
 * sink that threw it.
 */
package collectors

import kotlin.coroutines.cancellation.CancellationException

class AbortSignal(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
