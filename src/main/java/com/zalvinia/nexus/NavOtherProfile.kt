/*
 * A serializable data class carrying only a userId string, which is the sole field used for
 * equality and copying.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class NavOtherProfile(
    val userId: String,
)
