/*
 * Holds constructors looked up by a key/primitive type pair and wrappers looked up by class.
 */
package app.plugin.core

class PrimitiveRegistry(
    @JvmField val constructorMap: Map<PrimitiveConstructorIndex, PrimitiveConstructor>,
    @JvmField val wrapperMap: Map<Class<*>, Any>,
)
