package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

/**
 * The version to publish; title defaults to null.
 */
@Serializable
data class GamePublishRequest(
    val version: Int,
    val title: String? = null,
)
