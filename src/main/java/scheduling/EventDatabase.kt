/*
 * Groups what an event store needs: a wall clock, an uptime clock, a store config with a shared
 * DEFAULT, a schema helper and a provider for the package name.
 */
package scheduling

import clocks.WallClock
import inject.InstanceProvider
import timers.UptimeClock

class EventDatabase(
    @JvmField val wallClock: WallClock,
    @JvmField val uptimeClock: UptimeClock,
    @JvmField val config: StoreConfig,
    @JvmField val schema: SchemaHelper,
    @JvmField val packageName: InstanceProvider,
)

class SchemaHelper

class StoreConfig {
    companion object {
        @JvmField
        val DEFAULT = StoreConfig()
    }
}
