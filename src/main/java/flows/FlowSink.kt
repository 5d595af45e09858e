/*
 * Receives one value per emit; it may suspend, or throw to stop the producer.
 */
package flows

interface FlowSink {
    suspend fun emit(value: Any?)
}
