/*
 * A responder receives each KeyEvent and must report through the callback whether it handled it.
 */
package input

import android.view.KeyEvent

interface KeyResponder {
    fun handleEvent(event: KeyEvent, callback: KeyResponseCallback)
}

fun interface KeyResponseCallback {
    fun onKeyEventHandled(handled: Boolean)
}
