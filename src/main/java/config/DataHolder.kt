/*
 * Mutable box for one nullable value, shared by everyone holding the same instance.
 */
package config

class DataHolder(@JvmField var data: Any?)
