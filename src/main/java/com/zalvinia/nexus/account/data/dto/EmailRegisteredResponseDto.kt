/*
 * Decodes a JSON reply on email registration; a missing key reads as false.
 */
package com.zalvinia.nexus.account.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailRegisteredResponseDto(
    @SerialName("registered") val registered: Boolean = false,
)
