/*
 * Holds one immutable integer generation number, exposed to Java as a plain field.
 */
package channels

class ConfigGeneration(@JvmField val generationNumber: Int)
