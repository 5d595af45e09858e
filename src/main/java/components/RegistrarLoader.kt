/*
 * Pairs a numeric kind with a name; it has no behaviour of its own.
 */
package components

class RegistrarLoader(@JvmField val kind: Int, @JvmField val name: String)
