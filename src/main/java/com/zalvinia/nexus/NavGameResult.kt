/*
 * A serializable data class with a single token string, whose equality, hashing and copy all
 * depend on that token.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavGameResult(val token: String)
