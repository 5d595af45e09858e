/*
 * Keeps a live map of held keys while reporting every event as unhandled through the callback.
 */
package input

import android.view.KeyEvent

/** Tracks the pressed keys (scan code to key code) and leaves every event unhandled. */
class EmbedderResponder : KeyResponder {
    @JvmField
    val pressedKeys = HashMap<Long, Long>()

    override fun handleEvent(event: KeyEvent, callback: KeyResponseCallback) {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Key repeats also arrive as ACTION_DOWN and just overwrite the entry for the same
            // scan code.
            pressedKeys[event.scanCode.toLong()] = event.keyCode.toLong()
        } else if (event.action == KeyEvent.ACTION_UP) {
            pressedKeys.remove(event.scanCode.toLong())
        }
        // Called synchronously for every action, including those that change nothing in the map.
        callback.onKeyEventHandled(false)
    }
}
