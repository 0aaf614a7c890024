/*
 * Wraps a single token string in a kotlinx-serializable value, so it can be encoded and decoded.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavShareMedia(val token: String)
