/*
 * Reads wall-clock milliseconds since the Unix epoch; kind does not affect the result.
 */
package clocks

class WallClock(@JvmField val kind: Int) {
    fun time(): Long = System.currentTimeMillis()
}
