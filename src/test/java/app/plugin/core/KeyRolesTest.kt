/*
 * Checks, under Robolectric, three parts of key handling: ChannelDelegate turning a KeyEvent into
 * a map for a MessageSender and passing the framework's reply on to its callback,
 * CharacterCombiner joining a dead-key accent with the next character, and the pressed keys held
 * by EmbedderResponder coming back through getKeyboardState. Each test builds its own objects, so
 * no state is shared between tests.
 */
package app.plugin.core

import adapters.MessageSender
import bridge.Binding
import channels.ResultReply
import config.DataHolder
import input.CharacterCombiner
import input.EmbedderResponder
import input.KeyResponder
import messaging.JsonCallCodec
import messaging.MethodCall
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.ValueProvider
import support.Invoker
import android.view.KeyCharacterMap
import android.view.KeyEvent

@RunWith(RobolectricTestRunner::class)
class KeyRolesTest {
    @Test
    fun keyEventsAreSentToTheFrameworkAndItsReplyIsPassedOn() {
        // Keeps each message with its reply Invoker, so the test can answer later as the framework
        // would.
        val sent = ArrayList<Pair<Any?, Invoker?>>()
        val sender = object : MessageSender {
            override fun send(message: Any?, reply: Invoker?) {
                sent.add(message to reply)
            }
        }
        val delegate = ChannelDelegate(Binding(0, sender))
        val answers = ArrayList<Boolean>()
        // KEYCODE_A gives keyCode 29 and code point 97, the character a, as the expected map below
        // states.
        delegate.handleEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)) { answers.add(it) }
        val (message, reply) = sent.single()
        val expected = mapOf("type" to "keydown", "keymap" to "android", "keyCode" to 29, "codePoint" to 97, "character" to "a")
        assertEquals(expected, (message as Map<*, *>).filterKeys { it in expected })
        // Only checks that these fields are present, not what they hold.
        assertTrue((message.keys - expected.keys).containsAll(listOf("flags", "plainCodePoint", "scanCode", "metaState", "source", "deviceId", "repeatCount")))
        // A JSON reply with handled true passes true on, and a null reply passes false, so answers
        // becomes [true, false].
        reply!!.reply(JSONObject("{\"handled\":true}"))
        reply.reply(null)
        assertEquals(listOf(true, false), answers)

        delegate.handleEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)) {}
        assertEquals("keyup", (sent.last().first as Map<*, *>)["type"])
        // ACTION_MULTIPLE is expected to send nothing and to answer false at once, so sent stays
        // at 2.
        delegate.handleEvent(KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A)) { answers.add(it) }
        assertEquals(2, sent.size)
        assertEquals(listOf(true, false, false), answers)
        // A modifier key has no character, so the map must leave that field out.
        delegate.handleEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT)) {}
        assertTrue("character" !in (sent.last().first as Map<*, *>))
    }

    @Test
    fun deadKeyAccentCombinesWithTheNextCharacter() {
        val combiner = CharacterCombiner()
        // The flagged accent only sets a pending state, so null comes back; the next e is joined
        // with it, and a second e comes back unchanged because the accent was used up.
        assertNull(combiner.applyCombiningCharacter(KeyCharacterMap.COMBINING_ACCENT or 0xB4))
        assertEquals('é', combiner.applyCombiningCharacter('e'.code))
        assertEquals('e', combiner.applyCombiningCharacter('e'.code))
    }

    @Test
    fun keyboardStateAnswersThePressedKeys() {
        val responder = EmbedderResponder()
        fun key(action: Int, code: Int, scanCode: Int) =
            responder.handleEvent(KeyEvent(0, 0, action, code, 0, 0, 0, scanCode)) {}
        // A stays down with scan code 30, and B goes down and up with scan code 48, so only 30
        // should map to A's key code 29.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 30)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 48)
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B, 48)
        // ChannelDelegate reads the responders through this provider's DataHolder.
        val provider = ValueProvider(DataHolder(arrayOf<KeyResponder>(responder)))
        val delegate = ChannelDelegate(provider)
        fun call(method: String): String? {
            var answer: String? = null
            // Decodes the reply buffer as a string through JsonCallCodec; answer stays null when
            // no reply comes or the buffer is null.
            val reply = ResultReply({ buffer -> answer = buffer?.let { String(it.array()) } }, JsonCallCodec.INSTANCE)
            delegate.onMethodCall(MethodCall(method, null), reply)
            return answer
        }
        assertEquals("[{\"30\":29}]", call("getKeyboardState"))
        // setKeyboardState is expected to give no answer.
        assertNull(call("setKeyboardState"))
        // With the provider's value cleared, the same state is still expected, so the answer must
        // not depend on the provider's current value.
        provider.value = null
        assertEquals("[{\"30\":29}]", call("getKeyboardState"))
    }
}
