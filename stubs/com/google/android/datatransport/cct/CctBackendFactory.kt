// Stand-in for the Firebase transport's CCT backend factory: a class that discovery instantiates by name.
package com.google.android.datatransport.cct

/**
 * An empty class here, whereas the transport library's class implements BackendFactory.
 */
open class CctBackendFactory
