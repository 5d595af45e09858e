package player

import audio.AudioContext
import source.PlayerSource

interface PlayerWrapper {
    fun setVolume2(l: Float, r: Float)

    fun getCurrentPosition2(): Int?

    fun applyAudioAttributes(a: AudioContext)

    fun pause2()

    fun setLooping2(l: Boolean)

    fun stop2()

    fun getDuration(): Int?

    fun prepareAsync2()

    fun release()

    fun reset()

    fun start()

    fun attachPlayer(player: PlayerSource)

    fun isEmpty2(): Boolean

    fun setPlaybackSpeed(speed: Float)

    fun seekTo2(i2: Int)
}
