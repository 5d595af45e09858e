/*
 * A sink that rethrows its stored error on the first emit, so any collection into it fails.
 */
package flows

class ErrorSink(@JvmField val error: Throwable) : FlowSink {
    override suspend fun emit(value: Any?) {
        throw error
    }
}
