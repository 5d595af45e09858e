// Stand-in for the Firebase transport's discovery service: only its class name is used, to look up its metadata.
package com.google.android.datatransport.runtime.backends

/**
 * A plain class here; the library's class extends Android's Service.
 */
class TransportBackendDiscovery
