/*
 * Encodes email and password as required JSON fields named after the properties.
 */
package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignInRequest(
    val email: String,
    val password: String
)
