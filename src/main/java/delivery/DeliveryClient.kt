/*
 * Bundles an Android Context with a shared DataHolder; it has no behaviour of its own.
 */
package delivery

import android.content.Context
import config.DataHolder

class DeliveryClient(@JvmField val context: Context, @JvmField val holder: DataHolder)
