/*
 * Carries a single string token as a serializable value with generated equality and copy.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavEditCaption(val token: String)
