/*
 * ensureActive throws CancellationException if the context's Job is cancelled; a context without a
 * Job passes.
 */
package jobs

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.CoroutineContext

typealias WorkerJob = Job

object JobChecks {
    @JvmStatic
    fun ensureActive(context: CoroutineContext) = context.ensureActive()
}
