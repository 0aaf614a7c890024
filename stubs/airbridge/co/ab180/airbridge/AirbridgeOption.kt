// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge

/** SDK options; an empty [appMarketIdentifier] means "read it from the manifest meta-data". */
class AirbridgeOption(val appMarketIdentifier: String = "")
