/*
 * Suppresses consecutive duplicates by key before forwarding values to the collector.
 */
package flows

import refs.ObjectHolder
import signals.Marker

/** Emits a value when its key differs from the last emitted one; [holder] keeps that key. */
class TrackingSink(
    private val holder: ObjectHolder,
    private val collector: FlowSink,
    private val action: suspend (Any?) -> Any?,
) : FlowSink {
    init {
        // Marker.NONE stands for "no key yet", so even a first key of null is emitted.
        holder.value = Marker.NONE
    }

    override suspend fun emit(value: Any?) {
        val key = action(value)
        // Keys a, a, b, a emit the 1st, 3rd and 4th values; keys are compared with equals.
        if (holder.value === Marker.NONE || holder.value != key) {
            holder.value = key
            collector.emit(value)
        }
    }
}
