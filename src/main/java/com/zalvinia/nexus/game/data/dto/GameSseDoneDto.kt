/*
 * Decoded JSON payload holding an optional integer read from the final_code key.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameSseDoneDto(
    @SerialName("final_code")
    val finalCode: Int? = null,
)
