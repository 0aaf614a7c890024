/*
 * Shared Json instance: null properties are left out when encoding, and null or unknown enum input
 * for a property with a default falls back to that default.
 */
package com.zalvinia.nexus.core.network

import kotlinx.serialization.json.Json

/** The JSON settings of every backend call: unknown fields are skipped, absent ones take defaults. */
val catnipsJson: Json = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    explicitNulls = false
    encodeDefaults = true
}
