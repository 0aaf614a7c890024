// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.internal.support

import java.net.InetAddress

/** Anything that carries a resolved network address. */
internal interface AddressHolder {
    val address: InetAddress
}
