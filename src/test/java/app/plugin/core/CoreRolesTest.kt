/*
 * Checks ChannelDelegate's reflection and key-handling roles. These are routing cipher blocks by
 * size, a registry of primitive constructors keyed by their classes, instance creators chosen from
 * a TypeInfo, and instantiability messages. Also checked are copying key bytes and picking a
 * SharedPreferences file for a keyset. Each test builds the delegate with the constructor overload
 * for its role and reads the result through primary, secondary or the role's own method.
 */
package app.plugin.core

import access.FilterResult
import android.content.SharedPreferences
import android.preference.PreferenceManager
import ciphers.LongInputFunction
import ciphers.ShortInputFunction
import constructors.OrderedStringMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import proto.KeyMaterial
import types.TypeInfo
import java.security.GeneralSecurityException
import java.util.EnumSet
import java.util.SortedMap
import java.util.TreeMap
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@RunWith(RobolectricTestRunner::class)
class CoreRolesTest {
    /**
     * ran is true only when the constructor and its initializers actually ran.
     */
    class Made {
        val ran = true
    }

    /**
     * Its only constructor takes an argument, so no creator can call it without one.
     */
    class NeedsArgument(val value: Int) {
        val ran = true
    }

    abstract class Shape

    /**
     * The private constructor is what an access filter can refuse.
     */
    class Hidden private constructor()

    @Test
    fun cipherBlocksAreRoutedByArraySize() {
        /**
         * The two functions answer with different first bytes, so the result shows which one
         * handled the block.
         */
        val delegate = ChannelDelegate(
            ShortInputFunction { _, _ -> byteArrayOf(1) },
            LongInputFunction { _, _ -> byteArrayOf(2) },
            0,
            false,
        )
        /**
         * A 64-byte block goes to the short-input function and a 65-byte block to the long-input
         * one, whatever the second argument is.
         */
        assertEquals(1, delegate.processCipherBlock(ByteArray(64), 100)[0].toInt())
        assertEquals(2, delegate.processCipherBlock(ByteArray(65), 1)[0].toInt())
    }

    @Test
    fun primitiveConstructorsRegisterOncePerIndex() {
        val delegate = ChannelDelegate(0)
        val constructor = PrimitiveConstructor(String::class.java, Int::class.java)
        val index = PrimitiveConstructorIndex(String::class.java, Int::class.java)
        delegate.registerPrimitiveConstructor(constructor)
        // Registering the same instance twice keeps a single entry.
        delegate.registerPrimitiveConstructor(constructor)
        assertEquals(mapOf(index to constructor), delegate.primary)
        // A different constructor for an index already taken is rejected, and the index appears at
        // the end of the message.
        val clash = assertThrows(GeneralSecurityException::class.java) {
            delegate.registerPrimitiveConstructor(PrimitiveConstructor(String::class.java, Int::class.java))
        }
        assertTrue(clash.message!!.endsWith(index.toString()))
        val missing = assertThrows(NullPointerException::class.java) { delegate.registerPrimitiveConstructor(null) }
        assertEquals("primitive constructor must be non-null", missing.message)

        val constructors = hashMapOf(index to constructor)
        // The delegate copies the registry's map, so clearing the source afterwards leaves its
        // primary intact.
        val copy = ChannelDelegate(PrimitiveRegistry(constructors, emptyMap()))
        constructors.clear()
        assertEquals(mapOf(index to constructor), copy.primary)
    }

    /**
     * The creator must not be null, or the !! throws before construct runs.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private inline fun <reified T> construct(
        allowReflection: Boolean = false,
        filters: List<FilterResult> = emptyList(),
    ): Any? = ChannelDelegate(0, ArrayList(filters), HashMap<Any?, Any?>())
        .createInstanceCreator(TypeInfo(typeOf<T>().javaType), allowReflection)!!.construct()

    @Test
    fun instanceCreatorsPickEnumCollectionsConstructorsAndDefaults() {
        // An EnumSet type yields an empty set of its element enum. The List, Map and SortedMap
        // interfaces map to ArrayList, OrderedStringMap and TreeMap.
        assertEquals(EnumSet.noneOf(FilterResult::class.java), construct<EnumSet<FilterResult>>())
        assertTrue((construct<Made>() as Made).ran)
        assertEquals(ArrayList::class.java, construct<List<String>>()!!.javaClass)
        assertEquals(OrderedStringMap::class.java, construct<Map<String, Int>>()!!.javaClass)
        assertEquals(TreeMap::class.java, construct<SortedMap<Int, Int>>()!!.javaClass)
        // With reflection allowed, the object is allocated without running its constructor, so ran
        // keeps the default false.
        assertFalse((construct<NeedsArgument>(allowReflection = true) as NeedsArgument).ran)
    }

    @Test
    fun instanceCreatorsFailWithTheirReason() {
        fun failure(block: () -> Any?) = assertThrows(IllegalStateException::class.java) { block() }.message!!
        assertTrue(failure { construct<Shape>() }.startsWith("Abstract classes can't be instantiated!"))
        assertTrue(failure { construct<NeedsArgument>() }.endsWith("Register an InstanceCreator or a TypeAdapter for this type."))
        // With BLOCK_ALL, the private constructor is refused rather than opened.
        assertTrue(failure { construct<Hidden>(filters = listOf(FilterResult.BLOCK_ALL)) }.contains("constructor is not accessible"))
    }

    @Test
    fun checkInstantiableNamesInterfacesAndAbstractClasses() {
        // checkInstantiable returns a message for interfaces and abstract classes and null for a
        // concrete class.
        assertTrue(ChannelDelegate.checkInstantiable(Runnable::class.java)!!.startsWith("Interfaces can't be instantiated!"))
        assertTrue(ChannelDelegate.checkInstantiable(Shape::class.java)!!.endsWith("#r8-abstract-class"))
        assertNull(ChannelDelegate.checkInstantiable(Made::class.java))
    }

    @Test
    fun keyDataKeepsTheKeyAndACopyOfItsBytes() {
        val bytes = byteArrayOf(1, 2, 3)
        val key = KeyMaterial(bytes)
        val delegate = ChannelDelegate.fromKeyData(key)
        // Changing the source array after the call leaves primary unchanged, so the bytes were
        // copied by then; the key object itself is kept as is.
        bytes[0] = 9
        assertSame(key, delegate.secondary)
        assertEquals(ByteSequence.copyFrom(byteArrayOf(1, 2, 3)), delegate.primary)
    }

    @Test
    fun keysetPreferencesWriteToTheNamedOrDefaultFile() {
        // primary is an editor on the named file, or on the default preferences file when the file
        // name is null.
        val app = RuntimeEnvironment.getApplication()
        (ChannelDelegate(app, "keyset", "prefs").primary as SharedPreferences.Editor).putString("k", "named").commit()
        (ChannelDelegate(app, "keyset", null).primary as SharedPreferences.Editor).putString("k", "default").commit()
        assertEquals("named", app.getSharedPreferences("prefs", 0).getString("k", null))
        assertEquals("default", PreferenceManager.getDefaultSharedPreferences(app).getString("k", null))
        // A null keyset name fails at construction.
        val error = assertThrows(IllegalArgumentException::class.java) { ChannelDelegate(app, null, "prefs") }
        assertEquals("keysetName cannot be null", error.message)
    }
}
