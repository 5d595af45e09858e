/*
 * Exercises ChannelDelegate's discovery and factory roles against Robolectric's package manager
 * and main looper. The tests read registrar names and backend factories from service meta-data and
 * build new clients and databases from value providers. They also deliver typeface results through
 * an executor and forward platform-view calls to engine objects. registerService runs before each
 * delegate is built, so the meta-data is already present.
 */
package app.plugin.core

import android.content.pm.ServiceInfo
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import bridge.Binding
import channels.ViewCreationRequest
import channels.ViewResizeRequest
import channels.ViewTouch
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import config.DataHolder
import delivery.DeliveryClient
import fonts.CallbackExecutor
import fonts.TypefaceResult
import io.flutter.plugin.platform.FlutterJni
import io.flutter.plugin.platform.l_2
import io.flutter.plugin.platform.m
import io.flutter.view.k_2
import kitcore.ComponentStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import providers.ValueProvider
import scheduling.EventDatabase
import scheduling.SchemaHelper
import storage.StorageOptions

@RunWith(RobolectricTestRunner::class)
class DiscoveryRolesTest {
    class RegistrarService

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Publishes a ServiceInfo for the app's own package with the given pairs as string meta-data,
     * so a lookup by component finds them.
     */
    private fun registerService(service: Class<*>, vararg metaData: Pair<String, String>) {
        val info = ServiceInfo().apply {
            packageName = app.packageName
            name = service.name
            this.metaData = Bundle().apply { for ((key, value) in metaData) putString(key, value) }
        }
        shadowOf(app.packageManager).addOrUpdateService(info)
    }

    @Test
    fun componentDiscoveryKeepsPrefixedRegistrarKeys() {
        // Only the key with the registrar prefix whose value is the registrar marker survives,
        // with the prefix removed. An entry with a wrong value or a missing prefix is dropped.
        registerService(
            RegistrarService::class.java,
            "com.google.firebase.components:a.B" to "com.google.firebase.components.ComponentRegistrar",
            "com.google.firebase.components:c.D" to "other",
            "x" to "com.google.firebase.components.ComponentRegistrar",
        )
        val found = ChannelDelegate(0, Binding(0, RegistrarService::class.java), app).discoverServiceRegistrars()
        assertEquals(listOf("a.B"), found.map { it.name })
        // A class with no registered service gives an empty list rather than an error.
        assertEquals(emptyList<Any>(), ChannelDelegate(0, Binding(0, String::class.java), app).discoverServiceRegistrars())
    }

    @Test
    fun transportBackendsAreInstantiatedByName() {
        // Backend names are split on commas and trimmed, so cct and gcm both map to the CCT
        // factory and the trailing empty entry adds nothing.
        registerService(
            TransportBackendDiscovery::class.java,
            "backend:com.google.android.datatransport.cct.CctBackendFactory" to "cct, gcm ,",
            "backend:missing.BackendFactory" to "missing",
        )
        val delegate = ChannelDelegate(app)
        val cct = delegate.obtainBackendFactory("cct")
        assertEquals(CctBackendFactory::class.java, cct!!.javaClass)
        // Each lookup builds a new factory instance.
        assertNotSame(cct, delegate.obtainBackendFactory("cct"))
        assertEquals(CctBackendFactory::class.java, delegate.obtainBackendFactory("gcm")!!.javaClass)
        assertNull(delegate.obtainBackendFactory("x"))
        // A name with no entry, or one whose class can't be loaded, gives null.
        assertNull(delegate.obtainBackendFactory("missing"))
    }

    @Test
    fun factoriesBuildANewInstanceOnEachCall() {
        val holder = DataHolder(null)
        // Each get builds a new DeliveryClient from the two providers' values.
        val clients = ChannelDelegate(13, ValueProvider(holder), ValueProvider(app))
        val client = clients.get() as DeliveryClient
        assertSame(app, client.context)
        assertSame(holder, client.holder)
        assertNotSame(client, clients.get())

        val schema = SchemaHelper()
        val packageName = ValueProvider("app.package")
        // Here the package-name provider itself is stored, not its value, while the schema
        // provider is unwrapped.
        val database = ChannelDelegate(0, packageName, ValueProvider(schema)).get() as EventDatabase
        assertSame(schema, database.schema)
        assertSame(packageName, database.packageName)
    }

    @Test
    fun typefaceResultsAreDeliveredOnTheExecutor() {
        val callback = ValueProvider(null)
        val delegate = ChannelDelegate(0, CallbackExecutor(Handler(Looper.getMainLooper())), callback)
        // The result is posted to the executor's handler, so the callback stays empty until the
        // main looper runs.
        delegate.deliverTypefaceResult(TypefaceResult(Typeface.DEFAULT, 0))
        assertNull(callback.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Typeface.DEFAULT, callback.value)
        // A result without a typeface hands the callback its second field instead.
        delegate.deliverTypefaceResult(TypefaceResult(null, 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, callback.value)
    }

    @Test
    fun plainRoles() {
        // create builds the kind-15 delegate with a StorageOptions and a ComponentStore.
        val created = ChannelDelegate.create()
        assertEquals(15, created.kind)
        assertTrue(created.primary is StorageOptions && created.secondary is ComponentStore)
        val printed = ChannelDelegate(22)
        @Suppress("UNCHECKED_CAST")
        (printed.primary as HashMap<Any, Any>)["k"] = "v"
        // toString prints the primary map.
        assertEquals("{k=v}", printed.toString())
    }

    @Test
    fun platformViewCallsReachTheEngineControllers() {
        val views = l_2()
        val controller = m()
        val delegate = ChannelDelegate(0, views, controller)
        val touch = ViewTouch(4)
        val resize = ViewResizeRequest(6)
        val keyboard = io.flutter.plugin.editing.j_2(19)
        // Each call is forwarded with its arguments, in order. Each call also carries one view id,
        // and the ids are collected as 1 through 6.
        delegate.clearFocus(1)
        delegate.onPointerScroll(2, 1.5, 2.5)
        delegate.onPointerEvent(3, 7)
        delegate.onTouchEvent(touch)
        delegate.onViewFocus(5)
        delegate.onEditingState(resize, keyboard)
        val expected = listOf(
            listOf("clearFocus", 1),
            listOf("onPointerScroll", 2, 1.5, 2.5),
            listOf("onPointerEvent", 3, 7),
            listOf("onTouchEvent", touch),
            listOf("onViewFocus", 5),
            listOf("onEditingState", resize, keyboard),
        )
        assertEquals(expected, controller.n0.calls)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), views.viewIds)

        // An unregistered type fails with its name; a registered entry of the wrong type fails its
        // cast instead.
        val unknown = assertThrows(IllegalStateException::class.java) { delegate.createPlatformView(ViewCreationRequest("web")) }
        assertTrue(unknown.message!!.endsWith("unregistered type: web"))
        views.T.factories["web"] = Any()
        assertThrows(ClassCastException::class.java) { delegate.createPlatformView(ViewCreationRequest("web")) }

        delegate.setSwitchState(true)
        assertTrue(controller.j0)
        val bridge = k_2()
        delegate.g(bridge)
        assertSame(bridge, controller.a0.a)
        assertSame(bridge, views.Y.a)
        assertFalse(delegate.isSurfaceControlEnabled())
        views.W = FlutterJni(true)
        assertTrue(delegate.isSurfaceControlEnabled())

        val layer = ViewCreationRequest("layer")
        // The call is recorded before the NullPointerException, so forwarding happens before the
        // failure.
        assertThrows(NullPointerException::class.java) { delegate.createForPlatformViewLayer(layer) }
        assertEquals(listOf("createForPlatformViewLayer", layer), controller.n0.calls.last())
    }
}
