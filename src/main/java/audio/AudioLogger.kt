/*
 * Writes info messages to the Android log under the AudioLogger tag.
 */
package audio

import android.util.Log

class AudioLogger {
    fun info(message: String) {
        Log.i("AudioLogger", message)
    }
}
