// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.lifecycle.common

/** Activity lifecycle events delivered to lifecycle channels. */
enum class LifecycleType {
    LAUNCHED,
    FOREGROUNDED,
}

/** One lifecycle event with the intent action, data and referrer host seen at that moment. */
data class LifecycleContext(
    val type: LifecycleType,
    val action: String?,
    val data: String?,
    val referrer: String?,
    val timeInMillis: Long,
)
