/*
 * Points a MediaPlayer at the URL as its data source; setDataSource can throw IOException.
 */
package source

import android.media.MediaPlayer

class PlayerSource(@JvmField val url: String) {
    fun applyTo(player: MediaPlayer) {
        player.setDataSource(url)
    }
}
