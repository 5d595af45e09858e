/*
 * Holds audio settings and turns usage and content type into platform AudioAttributes; stayAwake
 * is not part of those attributes.
 */
package audio

import android.media.AudioAttributes

class AudioContext(@JvmField val stayAwake: Boolean, @JvmField val usage: Int, @JvmField val contentType: Int) {
    fun buildAttributes(): AudioAttributes =
        AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build()
}
