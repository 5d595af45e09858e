/*
 * Tests the flow operator roles of ChannelDelegate: on-completion, on-start, catch,
 * distinct-by-key, take-while and map. Source emits fixed values and may then throw. collect runs
 * a chain with runBlocking into a shared received list. The catch and take-while delegates take
 * their upstream from delegateFlow, which builds a map delegate over a HandlerBridge.
 */
package app.plugin.core

import channels.HandlerBridge
import flows.FlowSink
import flows.FlowSource
import flows.TakeCondition
import flows.ValueTransform
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import store.CompletionAction
import store.StartAction
import support.ErrorAction

class FlowRolesTest {
    /** Emits its values, then throws [error] if there is one; [sent] tells how far it got. */
    class Source(private vararg val values: Any?, private val error: Throwable? = null) : FlowSource {
        val sent = ArrayList<Any?>()

        override suspend fun runSuspend(collector: FlowSink) {
            for (value in values) {
                // A value is recorded before it is emitted, so sent includes the value that
                // stopped a downstream take.
                sent.add(value)
                collector.emit(value)
            }
            // error is passed by name at the call sites because it follows a vararg; when set, it
            // is thrown only after every value has been emitted.
            if (error != null) throw error
        }
    }

    /**
     * Shared across collections within a test, and cleared between them when a fresh list is
     * expected.
     */
    private val received = ArrayList<Any?>()

    private val collector = object : FlowSink {
        override suspend fun emit(value: Any?) {
            received.add(value)
        }
    }

    private fun collect(flow: FlowSource, into: FlowSink = collector): List<Any?> {
        runBlocking { flow.runSuspend(into) }
        // Returns the shared list itself, so a later collection appends to the same object.
        return received
    }

    private fun transform(block: (Any?) -> Any?) = object : ValueTransform {
        override suspend fun transform(value: Any?) = block(value)
    }

    /** A ChannelDelegate flow over [source], as the catch and take-while operators expect. */
    private fun delegateFlow(source: FlowSource) = ChannelDelegate(0, transform { it }, HandlerBridge(0, source))

    @Test
    fun onCompletionRunsAfterTheValuesAndSeesTheFailure() {
        val causes = ArrayList<Any?>()
        val action = object : CompletionAction {
            override suspend fun onComplete(sink: FlowSink, cause: Throwable?) {
                causes.add(cause ?: "done")
            }
        }
        // The action runs once after all values, with a null cause on normal completion.
        assertEquals(listOf(1, 2, 3), collect(ChannelDelegate(1, action, Source(1, 2, 3))))
        assertEquals(listOf("done"), causes)

        val failure = IllegalStateException("upstream")
        // On failure the action sees the upstream exception, which is then rethrown as the same
        // instance.
        val thrown = assertThrows(IllegalStateException::class.java) { collect(ChannelDelegate(1, action, Source(error = failure))) }
        assertSame(failure, thrown)
        assertEquals(listOf("done", failure), causes)
    }

    @Test
    fun onStartEmitsFirstAndItsSinkIsClosedAfterwards() {
        var kept: FlowSink? = null
        val action = object : StartAction {
            override suspend fun onStart(sink: FlowSink) {
                kept = sink
                sink.emit(0)
            }
        }
        // The start action's 0 comes before the upstream values.
        assertEquals(listOf(0, 1, 2, 3), collect(ChannelDelegate(2, Source(1, 2, 3), action)))
        // The sink kept from onStart rejects emission once the flow has moved on.
        assertThrows(IllegalStateException::class.java) { runBlocking { kept!!.emit(4) } }
    }

    @Test
    fun catchHandsOnlyUpstreamFailuresToTheErrorAction() {
        val action = object : ErrorAction {
            override suspend fun onError(collector: FlowSink, error: Throwable) {
                collector.emit(error.message)
            }
        }
        assertEquals(listOf(1, 2), collect(ChannelDelegate(3, action, delegateFlow(Source(1, 2)))))
        received.clear()
        val failing = delegateFlow(Source(1, error = IllegalStateException("fallback")))
        // An upstream failure after 1 is turned into a final emission of its message.
        assertEquals(listOf(1, "fallback"), collect(ChannelDelegate(3, action, failing)))

        val throwing = object : FlowSink {
            override suspend fun emit(value: Any?) = throw IllegalArgumentException("collector")
        }
        // A failure thrown by the downstream collector is not passed to the action and escapes.
        assertThrows(IllegalArgumentException::class.java) {
            collect(ChannelDelegate(3, action, delegateFlow(Source(1))), throwing)
        }
    }

    @Test
    fun distinctByKeyDropsRepeatsOfTheLastKey() {
        // Only consecutive repeats are dropped: 1, 1, 2, 2, 1 gives 1, 2, 1. With the tens digit
        // as the key, 11 and 12 share key 1, so 12 is dropped.
        assertEquals(listOf(1, 2, 1), collect(ChannelDelegate(Source(1, 1, 2, 2, 1)) { it }))
        received.clear()
        assertEquals(listOf(11, 21), collect(ChannelDelegate(Source(11, 12, 21)) { (it as Int) / 10 }))
    }

    @Test
    fun takeWhileStopsTheUpstreamQuietly() {
        val source = Source(1, 2, 3, 4)
        val condition = object : TakeCondition {
            override suspend fun test(value: Any?) = (value as Int) < 3
        }
        // 3 fails the condition and ends collection without an exception; 4 is never sent.
        assertEquals(listOf(1, 2), collect(ChannelDelegate(5, condition, delegateFlow(source))))
        assertEquals(listOf(1, 2, 3), source.sent)
    }

    @Test
    fun mapTransformsEachValue() {
        // Each value is doubled on the way through.
        val doubled = ChannelDelegate(6, transform { (it as Int) * 2 }, HandlerBridge(0, Source(1, 2, 3)))
        assertEquals(listOf(2, 4, 6), collect(doubled))
    }
}
