/*
 * A serializable data class whose only state is the token string passed to its constructor.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavMakeCopy(val token: String)
