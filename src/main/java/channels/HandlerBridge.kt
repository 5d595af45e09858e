/*
 * Serves two roles over the same target: it forwards a flow collection to another source, and it
 * answers the text-processing query with a map from activity class name to label.
 */
package channels

import android.content.Intent
import android.content.pm.PackageManager
import app.plugin.core.ChannelDelegate
import flows.FlowSink
import flows.FlowSource
import messaging.CallHandler
import messaging.CallResult
import messaging.MethodCall

/**
 * As a flow, runs [target] into the collector. As a call handler (kind 4, flutter/processtext), lists
 * the text-processing activities that the target delegate's package manager resolves.
 */
class HandlerBridge(@JvmField val kind: Int, @JvmField val target: Any?) : FlowSource, CallHandler {
    /**
     * In the flow role, target must be a FlowSource and collection is handed over unchanged.
     */
    override suspend fun runSuspend(collector: FlowSink) {
        (target as FlowSource).runSuspend(collector)
    }

    override fun onMethodCall(call: MethodCall, result: CallResult) {
        // Any other method is answered as not implemented.
        if (call.method != "ProcessText.queryTextActions") {
            result.notImplemented()
            return
        }
        // In the call role, the delegate's primary must hold the PackageManager.
        val manager = (target as ChannelDelegate).primary as PackageManager
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
        val actions = HashMap<String, String>()
        // Flags 0 list every activity that accepts ACTION_PROCESS_TEXT for text/plain; if an
        // activity name appears twice, the later label wins in the HashMap.
        for (info in manager.queryIntentActivities(intent, 0)) {
            actions[info.activityInfo.name] = info.loadLabel(manager).toString()
        }
        result.success(actions)
    }
}
