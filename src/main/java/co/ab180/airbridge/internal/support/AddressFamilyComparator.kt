package co.ab180.airbridge.internal.support

import java.net.Inet4Address
import java.net.Inet6Address

/**
 * A Comparator<T> that orders by the given comparator first and breaks ties by address family:
 * IPv4 addresses first, then IPv6 addresses, then any other addresses.
 */
internal class AddressFamilyComparator<T : AddressHolder>(private val comparator: Comparator<T>) : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // The address family only breaks ties; any nonzero result from the wrapped comparator
        // stands.
        var compare = comparator.compare(o1, o2)
        if (compare == 0) {
            // Ranks IPv4 as 0, IPv6 as 1 and any other type as 2, so lower ranks sort first.
            compare = compareValues(
                when(o1.address) {
                    is Inet4Address -> 0
                    is Inet6Address -> 1
                    else -> 2
                },
                when(o2.address) {
                    is Inet4Address -> 0
                    is Inet6Address -> 1
                    else -> 2
                }
            )
        }
        return compare
    }
}
