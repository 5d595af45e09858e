// Stand-in for the Flutter engine's two platform-view controllers (m and l_2) and the parts of them
// that ChannelDelegate reads. It records what it is given and answers from what it holds.
package io.flutter.plugin.platform

import channels.ViewCreationRequest
import channels.ViewHandler
import channels.ViewResizeRequest
import channels.ViewTouch
import io.flutter.view.k_2

/** The views channel of a controller: records each call, with its arguments, in [calls]. */
class ViewChannel(@JvmField val U: Any) : ViewHandler {
    @JvmField
    val calls = ArrayList<List<Any?>>()

    override fun clearFocus(viewId: Int) {
        calls.add(listOf("clearFocus", viewId))
    }

    override fun createForPlatformViewLayer(request: ViewCreationRequest) {
        calls.add(listOf("createForPlatformViewLayer", request))
    }

    override fun onPointerScroll(index: Int, d: Double, d1: Double) {
        calls.add(listOf("onPointerScroll", index, d, d1))
    }

    override fun onPointerEvent(index: Int, d: Int) {
        calls.add(listOf("onPointerEvent", index, d))
    }

    override fun onTouchEvent(view: ViewTouch) {
        calls.add(listOf("onTouchEvent", view))
    }

    /**
     * Returns the number of recorded calls as the id, where the engine's handler returns the id of
     * the texture it created.
     */
    override fun createTexture(entry: ViewCreationRequest): Long {
        calls.add(listOf("createTexture", entry))
        return calls.size.toLong()
    }

    override fun onViewFocus(index: Int) {
        calls.add(listOf("onViewFocus", index))
    }

    override fun onEditingState(event: ViewResizeRequest, keyboardId: io.flutter.plugin.editing.j_2) {
        calls.add(listOf("onEditingState", event, keyboardId))
    }
}

class BridgeSlot {
    @JvmField
    var a: k_2? = null
}

/** The engine's JNI entry point: answers what it was built with. */
class FlutterJni(private val surfaceControlEnabled: Boolean) {
    fun IsSurfaceControlEnabled(): Boolean = surfaceControlEnabled
}

class ViewRegistry {
    @JvmField
    val factories = HashMap<String, Any>()
}

/** Both controllers keep the view ids that were handed to o() until u() clears them. */
open class ViewController {
    @JvmField
    val viewIds = ArrayList<Int>()

    fun o(index: Int) {
        viewIds.add(index)
    }

    fun u() {
        viewIds.clear()
    }
}

class m : ViewController() {
    @JvmField
    val n0 = ViewChannel(this)

    @JvmField
    val a0 = BridgeSlot()

    @JvmField
    var j0 = false

    fun k(index: Int): Boolean = index in viewIds
}

class l_2 : ViewController() {
    @JvmField
    val g0 = ViewChannel(this)

    @JvmField
    val Y = BridgeSlot()

    @JvmField
    var W: FlutterJni? = null

    @JvmField
    val T = ViewRegistry()
}
