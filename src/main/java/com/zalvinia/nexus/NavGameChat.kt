/*
 * A serializable data class holding one token string, so two instances with the same token are
 * equal.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavGameChat(val token: String)
