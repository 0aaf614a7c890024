/*
 * Single optional status string decoded from JSON; it stays null when the key is absent.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameSseConversationStatusDto(
    val status: String? = null,
)
