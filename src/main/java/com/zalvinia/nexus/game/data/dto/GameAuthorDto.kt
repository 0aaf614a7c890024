/*
 * Author as decoded from JSON, where only id must be present.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameAuthorDto(
    val id: String,
    val name: String? = null,
    val avatar: String? = null,
)
