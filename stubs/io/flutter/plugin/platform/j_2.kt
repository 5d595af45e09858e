// Stand-in for the Flutter engine's platform-view delegate interface: only what ChannelDelegate overrides.
package io.flutter.plugin.platform

import channels.ViewCreationRequest
import io.flutter.view.k_2

interface j_2 {
    fun isSurfaceControlEnabled(): Boolean

    fun k(index: Int): Boolean

    fun o(index: Int)

    fun u()

    fun g(bridge: k_2)

    fun createPlatformView(request: ViewCreationRequest)

    fun setSwitchState(isSecure: Boolean)
}
