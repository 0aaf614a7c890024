// Stand-in for the Airbridge attribution SDK, which is not served here: only the members the
// app calls, behaving as on a device with no attribution (no device alias kept by a server, no
// deferred deep link).
package co.ab180.airbridge

import android.net.Uri

object Airbridge {
    object Interface {
        private val deviceAliases = mutableMapOf<String, String>()

        fun setDeviceAlias(key: String, value: String) {
            deviceAliases[key] = value
        }

        /** The install carries no attribution, so the callback hears that there is no deep link. */
        fun handleDeferredDeeplink(onSuccess: (Uri?) -> Unit): Boolean {
            onSuccess(null)
            return true
        }
    }
}
