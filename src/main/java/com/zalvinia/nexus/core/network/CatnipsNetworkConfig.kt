/*
 * Holds the base URL, logging switch and per-request header supplier.
 */
package com.zalvinia.nexus.core.network

data class CatnipsNetworkConfig(
    val baseUrl: String,
    val enableHttpLogging: Boolean = false,
    val commonHeadersProvider: () -> Map<String, String> = { emptyMap() },
)
