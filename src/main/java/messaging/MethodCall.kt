/*
 * Shapes for the call channel: a decoded call, its handler and the result callback, plus reply and
 * event stream interfaces.
 */
package messaging

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface CallHandler {
    fun onMethodCall(call: MethodCall, result: CallResult)
}

interface CallResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}

interface ReplyHandler {
    fun removeConfigGeneration(reply: Any?)
}

interface StreamHandler {
    fun setEventListener(listener: EventSink)

    fun onCancel()
}

interface EventSink {
    fun success(event: Any?)
}
