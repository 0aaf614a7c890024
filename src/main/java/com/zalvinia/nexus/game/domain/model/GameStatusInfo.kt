/*
 * Immutable record of one game's state: status, prompt, pipeline, owner, string timestamps, a
 * session flag and an optional error message.
 */
package com.zalvinia.nexus.game.domain.model

data class GameStatusInfo(
    val id: String,
    val agentGameId: String,
    val userId: String,
    val prompt: String,
    val status: GameStatus,
    val pipeline: String,
    val errorMessage: String?,
    val createdAt: String,
    val updatedAt: String,
    val hasSession: Boolean
)
