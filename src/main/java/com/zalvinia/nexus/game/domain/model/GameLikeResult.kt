/*
 * Holds a game id with its liked flag and like count, all non-null.
 */
package com.zalvinia.nexus.game.domain.model

data class GameLikeResult(
    val gameId: String,
    val isLiked: Boolean,
    val likesCount: Int,
)
