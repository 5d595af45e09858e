/*
 * Named sentinel compared by identity, since equals is not overridden; in TrackingSink, NONE means
 * no key yet.
 */
package signals

class Marker(@JvmField val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmField
        val NONE = Marker("NONE")
    }
}
