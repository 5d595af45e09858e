/*
 * Abstraction over a playback engine: configure audio, attach a source, prepare, control playback
 * and release; position and duration are returned as nullable Ints.
 */
package player

import audio.AudioContext
import source.PlayerSource

interface PlayerWrapper {
    fun setVolume(left: Float, right: Float)

    fun getCurrentPosition(): Int?

    fun applyAudioAttributes(audioContext: AudioContext)

    fun pause()

    fun setLooping(looping: Boolean)

    fun stop()

    fun getDuration(): Int?

    fun prepareAsync()

    fun release()

    fun reset()

    fun start()

    fun attachPlayer(player: PlayerSource)

    fun isEmpty(): Boolean

    fun setPlaybackSpeed(speed: Float)

    fun seekTo(position: Int)
}
