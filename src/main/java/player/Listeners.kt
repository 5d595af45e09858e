/*
 * MediaPlayer callbacks that append named events to WrappedPlayer.events, plus a SoundPool holder
 * and a load listener that records the ids of successfully loaded samples.
 */
package player

import android.media.MediaPlayer
import android.media.SoundPool
import app.plugin.core.ChannelDelegate
import audio.AudioLogger

class PreparedListener(private val player: WrappedPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // Events are appended in callback order and are never cleared in this file, so the list
        // keeps growing for the player's lifetime.
        player.events.add("prepared")
    }
}

class CompletionListener(private val player: WrappedPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        player.events.add("completed")
    }
}

class SeekCompleteListener(private val player: WrappedPlayer) : MediaPlayer.OnSeekCompleteListener {
    override fun onSeekComplete(mp: MediaPlayer) {
        player.events.add("seekComplete")
    }
}

class ErrorListener(private val player: WrappedPlayer) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Both codes are embedded in the text: what 1 and extra 2 give "error 1 2".
        player.events.add("error $what $extra")
        // Returning true reports the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true
    }
}

class BufferingListener : MediaPlayer.OnBufferingUpdateListener {
    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
    }
}

class SoundPoolHolder(@JvmField val pool: SoundPool) {
    /**
     * Ids of samples whose load finished with status 0.
     */
    @JvmField
    val loaded = HashSet<Int>()
}

/** Status 0 marks the sample loaded; every load is logged through the delegate's logger. */
class LoadCompleteListener(private val delegate: ChannelDelegate, private val holder: SoundPoolHolder) :
    SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        (delegate.primary as AudioLogger).info("Loaded sample $sampleId with status $status")
        // A nonzero status is only logged, and the id is not added.
        if (status == 0) holder.loaded.add(sampleId)
    }
}
