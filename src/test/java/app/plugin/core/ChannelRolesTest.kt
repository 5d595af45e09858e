/*
 * Tests ChannelDelegate's message-channel roles by playing the host side. Each delegate registers
 * its handler with TestMessenger when it is constructed, and the test then pushes raw bytes
 * through that handler and reads back the reply. Covered are JSON calls on the platform and
 * localization channels, standard-codec calls on the processtext channel, codec round trips and
 * alignment, and chrome style and overlay decoding. Also covered are removal of settings
 * generations from a shared queue and replay of queued events to a stream listener.
 */
package app.plugin.core

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import channels.ConfigGeneration
import channels.IconBrightness
import channels.SystemOverlay
import chrome.SystemBarsStyle
import config.DataHolder
import dart.Messenger
import messaging.CallHandler
import messaging.CallResult
import messaging.EventSink
import messaging.MethodCall
import messaging.StandardCallCodec
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

@RunWith(RobolectricTestRunner::class)
class ChannelRolesTest {
    /** The host's side: keeps each channel's handler and feeds it bytes. */
    class TestMessenger : Messenger {
        /**
         * Keyed by channel name, so a later registration for the same channel replaces the earlier
         * handler.
         */
        val handlers = HashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()

        override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
            // A null handler unregisters the channel, after which send fails for it.
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        /**
         * getValue throws if the channel has no handler. The reply is captured only if the handler
         * calls back before returning, so a null result means either a null reply or no reply yet.
         */
        fun send(channel: String, message: ByteArray): ByteArray? {
            var reply: ByteBuffer? = null
            handlers.getValue(channel)(ByteBuffer.wrap(message)) { reply = it }
            // Copies the bytes from the reply's current position up to its limit.
            return reply?.let { ByteArray(it.remaining()).also(it::get) }
        }

        /**
         * Encodes the JSON and decodes the reply with the platform default charset.
         */
        fun sendJson(channel: String, json: String): String? = send(channel, json.toByteArray())?.let(::String)
    }

    private val messenger = TestMessenger()

    @Test
    fun platformChannelDecodesSystemChromeCalls() {
        // Constructing the delegate registers the flutter/platform handler; secondary then holds
        // the last value a call decoded.
        val delegate = ChannelDelegate(messenger, 27)
        val style = """{"method":"SystemChrome.setSystemUIOverlayStyle","args":""" +
            """{"statusBarColor":-16777216,"statusBarIconBrightness":"Brightness.dark"}}"""
        // Successful calls reply with a one-element JSON array around the result, here null.
        assertEquals("[null]", messenger.sendJson("flutter/platform", style))
        // Only the two fields present in the JSON are set; the other five stay null.
        assertEquals(SystemBarsStyle(-16777216, IconBrightness.DARK, null, null, null, null, null), delegate.secondary)

        val overlays = """{"method":"SystemChrome.setEnabledSystemUIOverlays","args":["SystemUiOverlay.top","SystemUiOverlay.bottom"]}"""
        assertEquals("[null]", messenger.sendJson("flutter/platform", overlays))
        assertEquals(listOf(SystemOverlay.TOP_OVERLAYS, SystemOverlay.BOTTOM_OVERLAYS), delegate.secondary)

        // An unknown brightness name makes decoding fail. The failure comes back as an error reply
        // whose array starts with the code "error", not as a thrown exception.
        val grey = style.replace("Brightness.dark", "Brightness.grey")
        assertTrue(messenger.sendJson("flutter/platform", grey)!!.startsWith("[\"error\","))
        // A method this channel doesn't handle gets a null reply.
        assertNull(messenger.sendJson("flutter/platform", """{"method":"SystemSound.play","args":null}"""))
    }

    @Test
    fun localizationChannelHandsCallsToTheDelegatesHandler() {
        // With no handler assigned, the call gets a null reply. Once secondary holds a
        // CallHandler, the call reaches it with its arguments as a JSONObject, and the result is
        // wrapped in an array.
        val delegate = ChannelDelegate(messenger, 0)
        val call = """{"method":"Localization.getStringResource","args":{"key":"k"}}"""
        assertNull(messenger.sendJson("flutter/localization", call))
        delegate.secondary = object : CallHandler {
            override fun onMethodCall(call: MethodCall, result: CallResult) {
                result.success(call.method + " " + (call.arguments as JSONObject).getString("key"))
            }
        }
        assertEquals("[\"Localization.getStringResource k\"]", messenger.sendJson("flutter/localization", call))
    }

    @Test
    fun processTextChannelListsTextActivitiesInTheStandardCodec() {
        val manager = RuntimeEnvironment.getApplication().packageManager
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "app.text"; name = "app.text.Translate" }
            nonLocalizedLabel = "Translate"
        }
        // Registering one text/plain PROCESS_TEXT activity gives the query a single result to
        // report.
        shadowOf(manager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), info)
        // Only the constructor's channel registration is needed here.
        ChannelDelegate(messenger, manager)

        // A one-byte tag, a one-byte length, then the bytes; this holds only for names short
        // enough that their length fits in one byte.
        fun string(value: String) = byteArrayOf(7, value.length.toByte()) + value.toByteArray()
        // The method name is followed by a single zero byte as its arguments.
        val reply = messenger.send("flutter/processtext", string("ProcessText.queryTextActions") + byteArrayOf(0))
        // The reply pairs the activity's class name with its label, both in the helper's string
        // form.
        assertArrayEquals(byteArrayOf(0, 13, 1) + string("app.text.Translate") + string("Translate"), reply)
        // processTextAction with these arguments gets no reply.
        assertNull(messenger.send("flutter/processtext", string("ProcessText.processTextAction") + byteArrayOf(0)))
    }

    @Test
    fun standardCodecRoundTripsNumbersLongSizesAndAlignedDoubles() {
        val codec = StandardCallCodec.INSTANCE
        // The list holds an Int, a Long beyond Int range, a double, a boolean, and a map whose
        // 300-character string is too long for a one-byte size, so each of those encodings is
        // exercised.
        val args = listOf(7, 1L shl 40, 0.5, false, mapOf("k" to "x".repeat(300)))
        fun bytes(buffer: ByteBuffer) = ByteArray(buffer.remaining()).also(buffer::get)
        // A 7-letter method name leaves the arguments at offset 9, as aligned as a success value at offset 1.
        val call = byteArrayOf(7, 7) + "setArgs".toByteArray() + bytes(codec.encodeSuccessEnvelope(args)).drop(1)
        val decoded = codec.decodeMethodCall(ByteBuffer.wrap(call))
        assertEquals("setArgs", decoded.method)
        assertEquals(args, decoded.arguments)
        // Sixteen bytes: the envelope byte and the type byte, six padding bytes to reach offset 8,
        // then the eight-byte double.
        assertEquals(16, bytes(codec.encodeSuccessEnvelope(0.5)).size)
    }

    @Test
    fun chromeStyleAndOverlayDecoding() {
        val empty = SystemBarsStyle(null, null, null, null, null, null, null)
        // An empty object and explicit JSON nulls both decode to the all-null style, so nulls
        // count as absent.
        assertEquals(empty, ChannelDelegate.decodeChromeStyle(null, JSONObject()))
        val nulls = JSONObject("""{"statusBarColor":null,"systemNavigationBarIconBrightness":null}""")
        assertEquals(empty, ChannelDelegate.decodeChromeStyle(null, nulls))
        // An overlay name with no match surfaces as NoSuchFieldException.
        assertThrows(NoSuchFieldException::class.java) {
            ChannelDelegate.decodeOverlays(null, JSONArray("[\"SystemUiOverlay.left\"]"))
        }
    }

    @Test
    fun settingsReplyRemovesItsGenerationAndLogsWhileOthersRemain() {
        val first = ConfigGeneration(1)
        val last = ConfigGeneration(2)
        val queue = ConcurrentLinkedQueue(listOf(first, last))
        // Both delegates share one queue through the holder.
        val holder = DataHolder(queue)
        // Removing the first generation leaves one behind and writes one log line; removing the
        // last empties the queue and writes none.
        ChannelDelegate(0, holder, first).removeConfigGeneration(null)
        assertEquals(listOf(last), queue.toList())
        assertEquals(1, ShadowLog.getLogsForTag("SettingsChannel").size)
        ChannelDelegate(0, holder, last).removeConfigGeneration(null)
        assertTrue(queue.isEmpty())
        assertEquals(1, ShadowLog.getLogsForTag("SettingsChannel").size)
    }

    @Test
    fun eventStreamReplaysQueuedEventsOnce() {
        // primary holds the events queued before any listener is set.
        val delegate = ChannelDelegate(9)
        @Suppress("UNCHECKED_CAST")
        (delegate.primary as ArrayList<Any>).addAll(listOf(mapOf("a" to 1), mapOf("b" to 2)))
        val events = ArrayList<Any?>()
        val sink = object : EventSink {
            override fun success(event: Any?) {
                events.add(event)
            }
        }
        // Setting the listener replays the queued events in order and empties the queue. The sink
        // is kept as secondary until onCancel clears it.
        delegate.setEventListener(sink)
        assertEquals(listOf(mapOf("a" to 1), mapOf("b" to 2)), events)
        assertEquals(emptyList<Any>(), delegate.primary)
        assertSame(sink, delegate.secondary)
        delegate.onCancel()
        assertNull(delegate.secondary)
    }
}
