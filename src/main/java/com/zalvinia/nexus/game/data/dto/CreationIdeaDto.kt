/*
 * Serializable idea with a prompt; its type is optional and defaults to null.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreationIdeaDto(
    val prompt: String,
    val type: String? = null,
)
