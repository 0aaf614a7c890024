/*
 * Describes a relay item's button; only type is required, kept as raw text.
 */
package com.zalvinia.nexus.gamerelay.domain.model

data class GameRelayItemButton(
    val avatarUrl: String?,
    val content: String?,
    val type: String
)
