/*
 * Drives ChannelDelegate's media-player and sound-pool roles under Robolectric and checks what
 * reaches the platform objects. Media info is registered on ShadowMediaPlayer before a source is
 * attached. Each asynchronous step (prepare, seek, sample load) shows its result only after the
 * main looper is idled. The custom shadow below is registered through @Config, so the MediaPlayer
 * the delegate builds can be extracted as that shadow to read volumes, attributes and final state.
 */
package app.plugin.core

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import audio.AudioContext
import audio.AudioLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import player.PlayerOwner
import player.SoundPoolHolder
import player.WrappedPlayer
import source.PlayerSource
import java.time.Duration

/** Host stand-in: Robolectric's MediaPlayer lacks playback params; a non-zero speed starts playback. */
@Implements(MediaPlayer::class)
class PlaybackParamsShadow : ShadowMediaPlayer() {
    /**
     * Starts as default params and keeps whatever was last set, so the getter returns the speed
     * the delegate applied.
     */
    private var params = PlaybackParams()

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
        // A zero speed only stores the params, which leaves a paused player paused.
        if (params.speed != 0f) start()
    }
}

/**
 * Every MediaPlayer made in these tests gets this shadow, including the one the delegate creates,
 * and that is what lets Shadow.extract cast it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaybackParamsShadow::class])
class AudioRolesTest {
    /**
     * Ten milliseconds of main-looper time is enough to run the callbacks the shadow posts with
     * zero delay; without it the events list stays empty.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    @Test
    fun mediaPlayerRolePlaysSeeksAndReleases() {
        // MediaInfo takes a duration and a preparation delay in milliseconds. 5000 gives a
        // five-second clip, while -1 for the live URL makes the delegate report no duration and an
        // empty source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media/5s.mp3"), ShadowMediaPlayer.MediaInfo(5000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media/live"), ShadowMediaPlayer.MediaInfo(-1, 0))
        val audio = AudioContext(true, AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC)
        val wrapped = WrappedPlayer(PlayerOwner(RuntimeEnvironment.getApplication()), audio)
        val delegate = ChannelDelegate(wrapped)
        // The role's secondary value is the underlying MediaPlayer; the cast fails if the delegate
        // holds anything else.
        val player = delegate.secondary as MediaPlayer
        val shadow = Shadow.extract<PlaybackParamsShadow>(player)

        delegate.attachPlayer(PlayerSource("https://media/5s.mp3"))
        delegate.prepareAsync()
        idle()
        assertEquals(listOf("prepared"), wrapped.events)
        assertEquals(5000, delegate.getDuration())
        assertFalse(delegate.isEmpty())
        // The rate is set on the wrapped player before start, and start carries it into the
        // playback params, which is why the speed reads 1.5.
        wrapped.rate = 1.5f
        delegate.start()
        assertTrue(player.isPlaying)
        assertEquals(1.5f, player.playbackParams.speed)
        delegate.pause()
        assertFalse(player.isPlaying)
        // Seek completion is posted, so the position and the seekComplete event are checked only
        // after idling.
        delegate.seekTo(1000)
        idle()
        assertEquals(1000, delegate.getCurrentPosition())
        assertEquals(listOf("prepared", "seekComplete"), wrapped.events)
        delegate.setVolume(0.25f, 0.5f)
        delegate.setLooping(true)
        assertEquals(0.25f, shadow.leftVolume)
        assertEquals(0.5f, shadow.rightVolume)
        assertTrue(player.isLooping)
        delegate.start()
        delegate.stop()
        assertFalse(player.isPlaying)

        // Clearing first makes sure the wake lock found next is one that applyAudioAttributes
        // acquired.
        ShadowPowerManager.clearWakeLocks()
        delegate.applyAudioAttributes(audio)
        assertNotNull(ShadowPowerManager.getLatestWakeLock())
        // The player's attributes are compared by value with a freshly built set from the same
        // context.
        assertEquals(audio.buildAttributes(), shadow.audioAttributes)

        // The same player is reused for the second source; after release the shadow reports END.
        delegate.attachPlayer(PlayerSource("https://media/live"))
        delegate.prepareAsync()
        idle()
        assertNull(delegate.getDuration())
        assertTrue(delegate.isEmpty())
        delegate.release()
        assertEquals(ShadowMediaPlayer.State.END, shadow.state)
    }

    @Test
    fun soundPoolsAreKeptPerAttributesAndTrackLoadedSamples() {
        // The pool map is keyed by AudioAttributes. The first two contexts differ only in their
        // boolean and yield equal attributes, so they share one pool, while the alarm usage adds a
        // second.
        val delegate = ChannelDelegate(AudioLogger())
        delegate.createSoundPool(AudioContext(false, AudioAttributes.USAGE_GAME, AudioAttributes.CONTENT_TYPE_SONIFICATION))
        delegate.createSoundPool(AudioContext(true, AudioAttributes.USAGE_GAME, AudioAttributes.CONTENT_TYPE_SONIFICATION))
        @Suppress("UNCHECKED_CAST")
        val pools = delegate.secondary as HashMap<AudioAttributes, SoundPoolHolder>
        assertEquals(1, pools.size)
        delegate.createSoundPool(AudioContext(false, AudioAttributes.USAGE_ALARM, AudioAttributes.CONTENT_TYPE_SONIFICATION))
        assertEquals(2, pools.size)

        // HashMap order decides which pool comes first; either one records loads the same way.
        val holder = pools.values.first()
        val sample = holder.pool.load("/sounds/click.wav", 1)
        // Marking the path loaded fires the pool's load listener once the looper idles. The
        // listener adds the sample id to loaded and logs it under the AudioLogger tag.
        shadowOf(holder.pool).notifyPathLoaded("/sounds/click.wav", true)
        idle()
        assertEquals(setOf(sample), holder.loaded)
        assertTrue(ShadowLog.getLogsForTag("AudioLogger").any { it.msg.startsWith("Loaded sample $sample") })
    }
}
