/*
 * Runs four ChannelDelegate roles end to end and prints what each produces. These are a key event
 * passed to a MessageSender, a JSON style call on the platform channel, a chained distinct and
 * take-while flow, and an instance creator for List<String>. Nothing is asserted; results appear
 * only on standard output.
 */
package app.plugin.core

import access.FilterResult
import adapters.MessageSender
import android.view.KeyEvent
import bridge.Binding
import dart.Messenger
import flows.FlowSink
import flows.FlowSource
import flows.TakeCondition
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Invoker
import types.TypeInfo
import java.nio.ByteBuffer
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/** Four roles on made-up input, with Robolectric as the Android host: `mvn -B -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun run() {
        // Key events (kind 10): the host's sender prints the message it would pass to the framework.
        val sender = object : MessageSender {
            // The reply invoker is ignored, so the key message is printed and never answered.
            override fun send(message: Any?, reply: Invoker?) = println("key message: $message")
        }
        ChannelDelegate(Binding(0, sender)).handleEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H)) {}

        // The platform channel: the host keeps the one handler and feeds it a JSON call.
        var platform: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)? = null
        val messenger = object : Messenger {
            override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
                // Only the last handler registered is kept, which is enough because only the
                // platform channel registers here.
                platform = handler
            }
        }
        val chrome = ChannelDelegate(messenger, 27)
        val call = """{"method":"SystemChrome.setSystemUIOverlayStyle",""" +
            """"args":{"statusBarColor":-1,"statusBarIconBrightness":"Brightness.light"}}"""
        // The handler replies before returning, so the reply is printed before the decoded style.
        platform!!(ByteBuffer.wrap(call.toByteArray())) { println("platform reply: " + String(it!!.array())) }
        println("decoded style: ${chrome.secondary}")

        // A flow chain: distinct values (kind 4), then take while below 4 (kind 5).
        val numbers = object : FlowSource {
            override suspend fun runSuspend(collector: FlowSink) {
                // With 1, 1, 2, 3, 3, 4, 5, distinct passes 1, 2, 3, 4, 5 and take-while stops at
                // 4, so 1, 2 and 3 are printed.
                for (n in listOf(1, 1, 2, 3, 3, 4, 5)) collector.emit(n)
            }
        }
        val belowFour = object : TakeCondition {
            override suspend fun test(value: Any?) = (value as Int) < 4
        }
        val printer = object : FlowSink {
            override suspend fun emit(value: Any?) = println("flow value: $value")
        }
        // The distinct delegate is the inner upstream, and the take-while delegate wraps it.
        runBlocking { ChannelDelegate(5, belowFour, ChannelDelegate(numbers) { it }).runSuspend(printer) }

        // An instance creator for List<String>.
        val creators = ChannelDelegate(0, ArrayList<FilterResult>(), HashMap<Any?, Any?>())
        // This prints java.util.ArrayList.
        val list = creators.createInstanceCreator(TypeInfo(typeOf<List<String>>().javaType), false)!!.construct()
        println("List<String> creator makes: ${list!!.javaClass.name}")
    }
}
