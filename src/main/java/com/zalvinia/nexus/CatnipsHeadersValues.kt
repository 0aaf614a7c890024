/*
 * Wraps the common headers in a no-argument function that returns their header map.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.core.network.CatnipsCommonHeaders

class CatnipsHeadersValues(
    private val headers: CatnipsCommonHeaders,
) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> = headers.values()
}
