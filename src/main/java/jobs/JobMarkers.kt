package jobs

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import signals.Marker
import kotlin.coroutines.CoroutineContext

typealias WorkerJob = Job

object JobMarkers {
    @JvmField
    val EMPTY = Marker("EMPTY")
}

object JobChecks {
    @JvmStatic
    fun ensureActive(context: CoroutineContext) = context.ensureActive()
}
