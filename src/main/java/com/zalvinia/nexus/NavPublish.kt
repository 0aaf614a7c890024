/*
 * Wraps a single token string as a serializable value, encoded and decoded whole.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavPublish(val token: String)
