/*
 * Routes platform method calls through a ChannelDelegate: kind 23 forwards them to the handler
 * stored on it, and any other kind decodes two SystemChrome methods and stores the decoded value
 * back on it.
 */
package bridge

import app.plugin.core.ChannelDelegate
import messaging.CallHandler
import messaging.CallResult
import messaging.MethodCall
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kind 25 decodes platform calls into the target delegate's secondary; kind 23 hands calls to the
 * handler kept there. Other roles read [target] as a message sender or a service class.
 */
class Binding(@JvmField val kind: Int, @JvmField val target: Any?) : CallHandler {
    override fun onMethodCall(call: MethodCall, result: CallResult) {
        // The cast happens before the kind is checked, so target must be a ChannelDelegate
        // whenever this handler is registered.
        val delegate = target as ChannelDelegate
        if (kind == 23) {
            // With no handler stored yet, the call is answered as not implemented instead of
            // throwing.
            val handler = delegate.secondary as CallHandler? ?: return result.notImplemented()
            handler.onMethodCall(call, result)
            return
        }
        val args = call.arguments
        try {
            // secondary is replaced only when decoding succeeds; an unknown method returns from
            // inside the when without touching it.
            delegate.secondary = when (call.method) {
                "SystemChrome.setEnabledSystemUIOverlays" -> ChannelDelegate.decodeOverlays(delegate, args as JSONArray)
                "SystemChrome.setSystemUIOverlayStyle" -> ChannelDelegate.decodeChromeStyle(delegate, args as JSONObject)
                else -> return result.notImplemented()
            }
        } catch (e: Exception) {
            // A bad argument cast or a decode failure becomes error "error" with the exception's
            // message, so the caller still gets exactly one answer.
            return result.error("error", e.message, null)
        }
        // Success carries no value; the effect of the call is the updated secondary.
        result.success(null)
    }
}
