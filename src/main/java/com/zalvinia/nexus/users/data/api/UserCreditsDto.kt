/*
 * Credits payload, where credits becomes 0 if the JSON omits it.
 */
package com.zalvinia.nexus.users.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserCreditsDto(
    val credits: Int = 0
)
