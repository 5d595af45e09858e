/*
 * Returns milliseconds since boot, sleep included, from SystemClock.elapsedRealtime; kind is only
 * stored.
 */
package timers

import android.os.SystemClock

class UptimeClock(@JvmField val kind: Int) {
    fun time(): Long = SystemClock.elapsedRealtime()
}
