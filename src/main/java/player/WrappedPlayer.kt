/*
 * Per-player state linking an owning Context and audio settings with a mutable playback rate,
 * which starts at 1.0, and an event log.
 */
package player

import android.content.Context
import audio.AudioContext

class PlayerOwner(@JvmField val context: Context)

/** The playback state a player role reports to: its rate and the events it has seen, in order. */
class WrappedPlayer(@JvmField val owner: PlayerOwner, @JvmField val audioContext: AudioContext) {
    @JvmField
    var rate = 1.0f

    @JvmField
    val events = ArrayList<String>()
}
