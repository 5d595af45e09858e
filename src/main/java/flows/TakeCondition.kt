/*
 * Suspending predicate and mapper that ForwardingSink uses for take-while and map.
 */
package flows

interface TakeCondition {
    suspend fun test(value: Any?): Boolean
}

interface ValueTransform {
    suspend fun transform(value: Any?): Any?
}
