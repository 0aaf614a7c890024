/*
 * Result of publishing a game share; every field may be null.
 */
package com.zalvinia.nexus.game.domain.model

data class GameSharePublishResult(
    val gameId: String?,
    val shareUrl: String?,
    val sharedCount: Int?
)
