/*
 * Pairs a nullable game id with a nullable integer version.
 */
package com.zalvinia.nexus.game.domain.model

data class EditTurnResponse(
    val gameId: String?,
    val version: Int?,
)
