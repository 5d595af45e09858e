/*
 * Subtype of UpstreamSource that adds no members, so the same object fits where either type is
 * required.
 */
package flows

import channels.UpstreamSource

interface FlowSource : UpstreamSource
