/*
 * Holds one token string in a type that kotlinx.serialization can encode and decode.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavPreview(val token: String)
