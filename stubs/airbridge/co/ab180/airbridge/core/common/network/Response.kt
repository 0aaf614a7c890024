// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.network

/** A network response of the SDK's HTTP client; the body is kept as text. */
class Response(val responseBody: String)
