/*
 * Single mutable slot; TrackingSink keeps its last emitted key here.
 */
package refs

class ObjectHolder {
    @JvmField
    var value: Any? = null
}
