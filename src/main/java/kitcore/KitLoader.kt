/*
 * Object whose first access runs its initialisation; calling ensureLoaded early fixes when that
 * first access happens.
 */
package kitcore

object KitLoader {
    /** Loading is the object's own one-time initialisation; the call only triggers it. */
    @JvmStatic
    fun ensureLoaded() {
    }
}
