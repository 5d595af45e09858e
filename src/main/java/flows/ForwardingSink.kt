/*
 * Sits between an upstream and a collector, either mapping each value or passing values through
 * until the condition first fails.
 */
package flows

import collectors.AbortSignal

/** Take-while (with a condition) or map (with a transform) in front of [collector]. */
class ForwardingSink private constructor(
    @JvmField val kind: Int,
    private val condition: TakeCondition?,
    private val transform: ValueTransform?,
    private val collector: FlowSink,
) : FlowSink {
    constructor(kind: Int, condition: TakeCondition, collector: FlowSink) : this(kind, condition, null, collector)

    /**
     * The map form always has kind 1; the take-while form takes its kind from the caller.
     */
    constructor(collector: FlowSink, transform: ValueTransform) : this(1, null, transform, collector)

    override suspend fun emit(value: Any?) {
        if (transform != null) {
            collector.emit(transform.transform(value))
        } else if (condition!!.test(value)) {
            collector.emit(value)
        } else {
            // Collection ends through cancellation rather than an ordinary error, and passing this
            // as owner marks which sink stopped it.
            throw AbortSignal(this)
        }
    }
}
