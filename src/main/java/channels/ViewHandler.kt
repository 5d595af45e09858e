/*
 * Small value types carrying a view type or a view id, plus the interface through which view
 * creation, focus, pointer, touch and editing events are delivered; createTexture returns a Long.
 */
package channels

class ViewCreationRequest(@JvmField val viewType: String?)

class ViewTouch(@JvmField val viewId: Int)

class ViewResizeRequest(@JvmField val viewId: Int)

interface ViewHandler {
    fun clearFocus(viewId: Int)

    fun createForPlatformViewLayer(request: ViewCreationRequest)

    fun onPointerScroll(index: Int, d: Double, d1: Double)

    fun onPointerEvent(index: Int, d: Int)

    fun onTouchEvent(view: ViewTouch)

    fun createTexture(entry: ViewCreationRequest): Long

    fun onViewFocus(index: Int)

    fun onEditingState(event: ViewResizeRequest, keyboardId: io.flutter.plugin.editing.j_2)
}
