// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge

import android.app.Activity

/** Lets the host app supply the deep-link data of an activity, overriding its intent data. */
interface AirbridgeLifecycleIntegration {
    fun getDataString(activity: Activity): String?
}
