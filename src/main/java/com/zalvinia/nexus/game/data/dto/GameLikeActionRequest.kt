package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

/**
 * The action is "like" or "unlike".
 */
@Serializable
data class GameLikeActionRequest(
    val action: String,
)
